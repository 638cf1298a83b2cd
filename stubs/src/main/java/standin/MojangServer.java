// Stand-in for Mojang's version-manifest, package and asset servers: an HTTP server on 127.0.0.1
// serving a version manifest, version files, an asset index, asset objects by hash and a client jar,
// all built at start from the few files under mojang/ in this jar, with real SHA-1s and sizes.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MojangServer {
    private static final List<String> FILES = List.of("lang/en_us.json", "lang/zh_cn.json", "items/diamond.json",
            "items/stone.json", "items/oak_log.json", "items/dirt.json", "models/item/generated.json",
            "models/item/diamond.json", "models/item/apple.json", "models/block/cube.json", "models/block/cube_all.json",
            "models/block/cube_column.json", "models/block/stone.json", "models/block/oak_log.json",
            "textures/item/diamond.png", "textures/item/apple.png", "textures/item/bread.png",
            "textures/block/stone.png", "textures/block/oak_log.png");
    private static final List<String> VERSIONS = List.of("26.3", "26.2", "26.1", "1.21.11", "1.21.9", "1.21.6");
    private static MojangServer instance;

    private final Map<String, byte[]> served = new HashMap<>();
    private final Set<String> corrupted = new HashSet<>();
    private final AtomicInteger requests = new AtomicInteger();
    private final String base;

    private MojangServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        StringBuilder index = new StringBuilder("{\"objects\": {");
        try (ZipOutputStream zip = new ZipOutputStream(jar)) {
            for (String file : FILES) {
                byte[] data;
                try (InputStream stream = MojangServer.class.getResourceAsStream("/mojang/assets/minecraft/" + file)) {
                    data = stream.readAllBytes();
                }
                // As in the real game, English ships in the client jar and other languages in the index.
                if (file.startsWith("lang/") && !file.equals("lang/en_us.json")) {
                    String hash = sha1(data);
                    served.put("/resources/" + hash.substring(0, 2) + "/" + hash, data);
                    index.append(index.charAt(index.length() - 1) == '{' ? "" : ", ").append(String.format(
                            "\"minecraft/%s\": {\"hash\": \"%s\", \"size\": %d}", file, hash, data.length));
                } else {
                    zip.putNextEntry(new ZipEntry("assets/minecraft/" + file));
                    zip.write(data);
                }
            }
        }
        byte[] client = jar.toByteArray();
        byte[] assetIndex = index.append("}}").toString().getBytes(StandardCharsets.UTF_8);
        served.put("/v1/objects/client.jar", client);
        served.put("/v1/packages/index.json", assetIndex);
        StringBuilder manifest = new StringBuilder("{\"versions\": [");
        for (String version : VERSIONS) {
            // Every version gets the same asset index and client jar, unlike the real servers,
            // where each version has its own.
            served.put("/v1/packages/" + version + ".json", String.format("{\"id\": \"%s\", \"assetIndex\": {\"id\": \"x\", "
                            + "\"sha1\": \"%s\", \"size\": %d, \"url\": \"%s/v1/packages/index.json\"}, \"downloads\": "
                            + "{\"client\": {\"sha1\": \"%s\", \"size\": %d, \"url\": \"%s/v1/objects/client.jar\"}}}",
                    version, sha1(assetIndex), assetIndex.length, base, sha1(client), client.length, base)
                    .getBytes(StandardCharsets.UTF_8));
            // Entries carry only id, type and url, and the manifest has no "latest" block, while
            // the real v2 manifest also gives times, a SHA-1 and a compliance level for each
            // version.
            manifest.append(manifest.charAt(manifest.length() - 1) == '[' ? "" : ", ").append(String.format(
                    "{\"id\": \"%s\", \"type\": \"release\", \"url\": \"%s/v1/packages/%s.json\"}", version, base, version));
        }
        served.put("/mc/game/version_manifest_v2.json", manifest.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            byte[] body = served.get(path);
            if (body != null && corrupted.contains(path)) {
                // A corrupted object gains one trailing space, so its size and SHA-1 no longer
                // match the index, a switch the real servers do not have.
                body = (new String(body, StandardCharsets.UTF_8) + " ").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Starts the server once per JVM and points the plugin's settings at it.
     */
    public static synchronized MojangServer start() {
        if (instance == null) {
            try {
                instance = new MojangServer();
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
            System.setProperty("ultimateshop.version-manifest", instance.base + "/mc/game/version_manifest_v2.json");
            System.setProperty("ultimateshop.asset-base", instance.base + "/resources/");
        }
        return instance;
    }

    /**
     * How many requests the server has answered.
     */
    public int getRequests() {
        return requests.get();
    }

    /**
     * Serves the asset object of the index path (such as "minecraft/lang/zh_cn.json") with bytes
     * that no longer match its hash, or again as it is.
     */
    public void setCorrupted(String assetPath, boolean corrupt) throws IOException {
        try (InputStream stream = MojangServer.class.getResourceAsStream("/mojang/assets/" + assetPath)) {
            String hash = sha1(stream.readAllBytes());
            String path = "/resources/" + hash.substring(0, 2) + "/" + hash;
            if (corrupt) {
                corrupted.add(path);
            } else {
                corrupted.remove(path);
            }
        }
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder result = new StringBuilder();
            for (byte value : MessageDigest.getInstance("SHA-1").digest(data)) {
                result.append(String.format("%02x", value & 255));
            }
            return result.toString();
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }
}
