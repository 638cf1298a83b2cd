/*
 * Downloads, verifies and caches vanilla Minecraft client resources for the running server
 * version, then exposes language tables and per-material texture paths. Public lookups go through
 * requestResource, which runs each named job once on a single background thread and shares its
 * future. The jobs fetch the version document, asset index and client JAR through
 * downloadResource. Every file lands under a per-version folder in the plugin data folder, so
 * later starts read from disk instead of the network. onPluginDisable sets the stop flag that
 * every download step checks, then cancels pending jobs and interrupts the worker.
 */
package cn.velvador.ultimateshop.managers;

import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.utils.CommonUtil;
import cn.velvador.ultimateshop.utils.SchedulerUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class MinecraftResourceManager extends AbstractManager {
    private static final URI VERSION_MANIFEST_URI = URI.create(System.getProperty("ultimateshop.version-manifest",
            "https://piston-meta.mojang.com/mc/game/version_manifest_v2.json"));
    private static final URI ASSET_BASE_URI = URI.create(System.getProperty("ultimateshop.asset-base",
            "https://resources.download.minecraft.net/"));
    public static MinecraftResourceManager minecraftResourceManager;
    private final Path resourceDirectory;
    private final String minecraftVersion;
    /**
     * A single worker runs one resource job at a time, so two jobs never download into the folder
     * at once. The daemon flag keeps a stuck download from holding the JVM open at shutdown.
     */
    private final ExecutorService resourceExecutor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "UltimateShop-MinecraftResources");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Guards the cached version and index objects, verifiedDownloads and every download. Nested
     * calls work because Java monitors are re-entrant.
     */
    private final Object resourceLock = new Object();
    /**
     * Maps request keys such as "language:en_us" to their shared futures. Guarded by the instance
     * monitor, as is failureTimes.
     */
    private final Map<String, CompletableFuture<?>> resourceRequests = new HashMap<>();
    /**
     * Time in milliseconds of each key's last failure, used to hold off retries for a minute.
     */
    private final Map<String, Long> failureTimes = new HashMap<>();
    /**
     * Remembers the SHA-1 already confirmed for each file, so a later check skips hashing a large
     * file again.
     */
    private final Map<Path, String> verifiedDownloads = new HashMap<>();
    private JSONObject versionInformation;
    private JSONObject assetIndexObjects;
    /**
     * Volatile so the worker thread sees a stop set from another thread without taking a lock.
     */
    private volatile boolean stopped;

    public MinecraftResourceManager() {
        this.minecraftVersion = CommonUtil.getMinecraftVersion();
        // The version becomes a directory name, so only letters, digits, '_', '.' and '-' are
        // allowed. This keeps path separators out of it.
        if (!this.minecraftVersion.matches("[a-zA-Z0-9_.-]+")) {
            throw new IllegalArgumentException("Invalid Minecraft version");
        }
        this.resourceDirectory = UltimateShop.instance.getDataFolder().toPath()
                .resolve("minecraft-resources")
                .resolve(this.minecraftVersion)
                .toAbsolutePath()
                .normalize();
        // Publishes this instance through the static field only once the directory is resolved.
        minecraftResourceManager = this;
    }

    @Override
    public synchronized void onPluginDisable() {
        // The flag is set before cancelling, so new requests fail at once and running downloads
        // stop at their next checkRunning.
        this.stopped = true;
        this.resourceRequests.values().forEach(request -> request.cancel(true));
        // shutdownNow interrupts the worker thread, which checkRunning also notices.
        this.resourceExecutor.shutdownNow();
    }

    public Path getTextureDirectory() {
        return this.resourceDirectory.resolve("textures");
    }

    public CompletableFuture<JSONObject> requestLanguage(String locale) {
        // Normalises the locale, so "EN-US.json" becomes "en_us". Anything left with other
        // characters, such as a path, falls back to "en_us".
        String normalized = locale.toLowerCase(Locale.ROOT)
                .replace('-', '_')
                .replaceFirst("\\.json$", "");
        if (!normalized.matches("[a-z0-9_]+")) {
            normalized = "en_us";
        }
        String language = normalized;
        return requestResource("language:" + language, () -> {
            // A language already on disk is served without touching the network or the asset
            // index.
            Path resourceFile = this.resourceDirectory.resolve("languages/" + language + ".json");
            if (Files.isRegularFile(resourceFile)) {
                return new JSONObject(Files.readString(resourceFile));
            }
            String resourcePath = "assets/minecraft/lang/" + language + ".json";
            // A language not listed in the asset index falls back to the en_us asset. That content
            // is then cached under the requested language's file, so later calls read it from
            // disk.
            if (!language.equals("en_us") && !getAssetIndexObjects().has("minecraft/lang/" + language + ".json")) {
                resourcePath = "assets/minecraft/lang/en_us.json";
            }
            JSONObject languageContent = new JSONObject(
                    new String(readAsset(resourcePath), StandardCharsets.UTF_8));
            writeResource(resourceFile, languageContent.toString().getBytes(StandardCharsets.UTF_8));
            return languageContent;
        });
    }

    public CompletableFuture<Map<String, String>> requestMaterialMapping() {
        // The mapping maps Bukkit material names to namespaced texture paths. It is built once
        // from the client JAR and then cached as item-materials.json.
        return requestResource("item-materials", () -> {
            Path resourceFile = this.resourceDirectory.resolve("item-materials.json");
            Map<String, String> result = new LinkedHashMap<>();
            if (Files.isRegularFile(resourceFile)) {
                JSONObject mappingContent = new JSONObject(Files.readString(resourceFile));
                for (String key : mappingContent.keySet()) {
                    result.put(key, mappingContent.getString(key));
                }
                return Map.copyOf(result);
            }
            Map<String, JSONObject> models = new HashMap<>();
            Map<String, JSONObject> items = new HashMap<>();
            Set<String> textures = new HashSet<>();
            // Loads every model and item definition into memory and records each texture path, all
            // from one pass over the archive.
            try (ZipFile archive = new ZipFile(getClientArchive().toFile())) {
                Enumeration<? extends ZipEntry> entries = archive.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if (name.startsWith("assets/minecraft/models/") && name.endsWith(".json")) {
                        try (InputStream inputStream = archive.getInputStream(entry)) {
                            // 24 is the length of "assets/minecraft/models/" and 5 of ".json". So
                            // "assets/minecraft/models/item/stick.json" is stored as "item/stick".
                            models.put(name.substring(24, name.length() - 5),
                                    new JSONObject(new JSONTokener(inputStream)));
                        }
                    } else if (name.startsWith("assets/minecraft/items/") && name.endsWith(".json")) {
                        try (InputStream inputStream = archive.getInputStream(entry)) {
                            // 23 is the length of "assets/minecraft/items/", so
                            // "assets/minecraft/items/apple.json" is stored as "apple".
                            items.put(name.substring(23, name.length() - 5),
                                    new JSONObject(new JSONTokener(inputStream)));
                        }
                    } else if (name.startsWith("assets/minecraft/textures/") && name.endsWith(".png")) {
                        // 26 is the length of "assets/minecraft/textures/" and 4 of ".png".
                        // Textures are kept without a namespace, such as "item/apple".
                        textures.add(name.substring(26, name.length() - 4));
                    }
                }
            }
            for (Material material : Material.values()) {
                // Legacy materials and non-item materials are skipped. Materials whose texture
                // cannot be resolved are left out of the map.
                if (material.isItem() && !material.isLegacy()) {
                    String resourceIdentifier = material.getKey().getKey();
                    String texture = resolveTexture(resourceIdentifier, models, items, textures);
                    if (texture != null) {
                        result.put(material.name(), texture);
                    }
                }
            }
            writeResource(resourceFile, new JSONObject(result).toString().getBytes(StandardCharsets.UTF_8));
            return Map.copyOf(result);
        });
    }

    public String getLocalizedName(String key, String locale) {
        // When the lookup yields null, the result is null. A key missing from the language table
        // also gives null.
        JSONObject language = SchedulerUtil.getAvailableResult(requestLanguage(locale));
        return language == null ? null : language.optString(key, null);
    }

    public String getTexturePath(Material material) {
        if (material == null) {
            return null;
        }
        Map<String, String> mapping = SchedulerUtil.getAvailableResult(requestMaterialMapping());
        return mapping == null ? null : mapping.get(material.name());
    }

    public String getMaterialSprite(Material material) {
        String texture = getTexturePath(material);
        // Returns null when the material has no mapped texture or the mapping is not available.
        if (texture == null || texture.isEmpty()) {
            return null;
        }
        // Without a namespace, "minecraft" is assumed. "minecraft:block/stone" splits into
        // namespace "minecraft" and path "block/stone".
        int separator = texture.indexOf(':');
        String namespace = separator < 0 ? "minecraft" : texture.substring(0, separator);
        String path = separator < 0 ? texture : texture.substring(separator + 1);
        // Fills the configured format, or the default one, with the namespace, atlas and path.
        // Paths under "block/" use the "blocks" atlas and everything else uses "items". So
        // "minecraft:block/stone" gives <sprite:"minecraft:blocks":block/stone> with the default
        // format.
        return ConfigManager.configManager.getString(
                "menu.dialog.auto-add-sprite.format",
                "<sprite:\"{namespace}:{atlas}\":{path}>",
                "namespace", namespace,
                "atlas", path.startsWith("block/") ? "blocks" : "items",
                "path", path);
    }

    public Set<String> getConfiguredSprites(ConfigurationSection display) {
        return getConfiguredSprites(display, true);
    }

    /**
     * Without a sprite, only the own section's material (not a nested item's) gives its sprite.
     */
    private Set<String> getConfiguredSprites(ConfigurationSection display, boolean own) {
        // Returns an empty set for a null section. Duplicate sprites collapse because the result
        // is a set.
        Set<String> sprites = new HashSet<>();
        if (display == null) {
            return sprites;
        }
        // An explicit sprite wins over the material at the same level.
        String sprite = display.getString("sprite");
        if (sprite != null) {
            sprites.add(sprite);
        } else if (own && display.contains("material")) {
            String materialSprite = getMaterialSprite(Material.matchMaterial(display.getString("material", "")));
            if (materialSprite != null) {
                sprites.add(materialSprite);
            }
        }
        // Walks every direct child section recursively with own set to false. Only explicit
        // sprites are gathered from nested sections.
        for (String key : display.getKeys(false)) {
            ConfigurationSection child = display.getConfigurationSection(key);
            if (child != null) {
                sprites.addAll(getConfiguredSprites(child, false));
            }
        }
        return sprites;
    }

    public void cacheTextures(Map<String, Path> requested) throws Exception {
        for (Map.Entry<String, Path> entry : requested.entrySet()) {
            // Files already present are kept as they are. This includes custom PNGs placed by
            // hand.
            if (Files.isRegularFile(entry.getValue())) {
                continue;
            }
            String resourceIdentifier = entry.getKey();
            // Only vanilla identifiers can be fetched; any other namespace must be supplied as a
            // file. The ".." check stops the path from climbing out of the texture folder.
            if (!resourceIdentifier.matches("minecraft:[a-z0-9_/.-]+") || resourceIdentifier.contains("..")) {
                throw new IOException("Supply custom icon PNG at " + entry.getValue());
            }
            // 10 is the length of "minecraft:". So "minecraft:item/apple" reads
            // "assets/minecraft/textures/item/apple.png".
            writeResource(entry.getValue(), readAsset("assets/minecraft/textures/"
                    + resourceIdentifier.substring(10) + ".png"));
        }
    }

    private String resolveTexture(String resourceIdentifier, Map<String, JSONObject> models,
                                  Map<String, JSONObject> items, Set<String> availableTextures) {
        // The item definition names the model to use. Without one, the model "item/<identifier>"
        // is tried.
        String resourcePath = findModel(items.get(resourceIdentifier));
        String modelPath = resourcePath == null ? "item/" + resourceIdentifier : resourcePath;
        // Models are keyed without a namespace, so "minecraft:item/apple" is looked up as
        // "item/apple".
        JSONObject model = models.get(modelPath.substring(modelPath.indexOf(':') + 1));
        Map<String, String> textures = new LinkedHashMap<>();
        int depth = 0;
        // Walks from the model up its parent chain, stopping after 32 levels so a parent cycle
        // cannot loop forever.
        while (model != null && depth++ < 32) {
            JSONObject values = model.optJSONObject("textures");
            if (values != null) {
                for (String key : values.keySet()) {
                    // putIfAbsent keeps the first value seen. The child is visited before its
                    // parents, so a child's texture overrides a parent's for the same key.
                    textures.putIfAbsent(key, values.optString(key, null));
                }
            }
            String parent = model.optString("parent", null);
            model = parent == null ? null : models.get(parent.substring(parent.indexOf(':') + 1));
        }
        String texture = null;
        // Takes the first non-empty texture in this key order, so an item's "layer0" wins over a
        // block's "all" or "side".
        for (String key : new String[]{"layer0", "all", "particle", "side", "top", "end"}) {
            if (textures.get(key) != null && !textures.get(key).isEmpty()) {
                texture = textures.get(key);
                break;
            }
        }
        if (texture == null) {
            // With none of the preferred keys, the first non-empty texture in collection order is
            // used.
            texture = textures.values().stream()
                    .filter(value -> value != null && !value.isEmpty())
                    .findFirst()
                    .orElse(null);
        }
        int count = 0;
        // Follows "#name" references to other texture keys, for example "#all" to the value of
        // "all". It stops after 16 hops, or at null when a key is undefined.
        while (texture != null && texture.startsWith("#") && count++ < 16) {
            texture = textures.get(texture.substring(1));
        }
        // The texture is used only if the archive holds a PNG for it. A bare path gets the
        // "minecraft:" namespace added.
        if (texture != null && availableTextures.contains(texture.substring(texture.indexOf(':') + 1))) {
            return texture.contains(":") ? texture : "minecraft:" + texture;
        }
        // Falls back to a texture named after the identifier, trying the item folder before the
        // block folder.
        for (String fallback : new String[]{"item/" + resourceIdentifier, "block/" + resourceIdentifier}) {
            if (availableTextures.contains(fallback)) {
                return "minecraft:" + fallback;
            }
        }
        return null;
    }

    /**
     * Searches the item definition depth-first and returns the first string "model" found. Objects
     * are searched in their key iteration order and arrays in element order.
     */
    private String findModel(Object node) {
        if (node instanceof JSONObject object) {
            String type = object.optString("type", "");
            Object model = object.opt("model");
            if (model instanceof String path
                    && (type.isEmpty() || type.endsWith(":model") || type.equals("model"))) {
                return path;
            }
            for (String key : object.keySet()) {
                String result = findModel(object.opt(key));
                if (result != null) {
                    return result;
                }
            }
        } else if (node instanceof JSONArray array) {
            for (Object value : array) {
                String result = findModel(value);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    private synchronized <T> CompletableFuture<T> requestResource(String key, Callable<T> action) {
        if (this.stopped) {
            return CompletableFuture.failedFuture(new IllegalStateException("Minecraft resource manager stopped"));
        }
        // A running or successful request is shared by every caller for the same key.
        CompletableFuture<?> existing = this.resourceRequests.get(key);
        // A failed request is reused only within 60 seconds of its recorded failure, after which
        // the next call starts a new attempt. A failure with no recorded time, such as a
        // cancellation, gives an elapsed time from 0 and so is retried at once.
        if (existing != null && (!existing.isCompletedExceptionally()
                || System.currentTimeMillis() - this.failureTimes.getOrDefault(key, 0L) < 60_000L)) {
            return (CompletableFuture<T>) existing;
        }
        CompletableFuture<T> result = CompletableFuture.supplyAsync(() -> {
            try {
                return action.call();
            } catch (Exception exception) {
                // failureTimes is guarded by the instance monitor, which the worker thread does
                // not otherwise hold.
                synchronized (this) {
                    this.failureTimes.put(key, System.currentTimeMillis());
                }
                if (!this.stopped && ErrorManager.errorManager != null) {
                    ErrorManager.errorManager.sendErrorMessage("§cError: Unable to prepare Minecraft "
                            + key + ": " + exception.getMessage());
                }
                // Wrapping keeps the original exception as the cause seen by whoever joins the
                // future.
                throw new CompletionException(exception);
            }
        }, this.resourceExecutor);
        this.resourceRequests.put(key, result);
        return result;
    }

    private void checkRunning() throws InterruptedIOException {
        // An InterruptedIOException lets a stop or interrupt unwind through the I/O code like any
        // other IOException.
        if (this.stopped || Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Minecraft resource preparation interrupted");
        }
    }

    private JSONObject getVersionInformation() throws Exception {
        synchronized (this.resourceLock) {
            // Loaded once from memory, then disk, then the network. The result is kept for the
            // rest of the run.
            if (this.versionInformation != null) {
                return this.versionInformation;
            }
            Path resourceFile = this.resourceDirectory.resolve("version.json");
            if (Files.isRegularFile(resourceFile)) {
                this.versionInformation = new JSONObject(Files.readString(resourceFile));
                return this.versionInformation;
            }
            JSONObject manifest = new JSONObject(new String(
                    fetchResource(VERSION_MANIFEST_URI, "Minecraft version list"), StandardCharsets.UTF_8));
            JSONObject entry = null;
            // Scans the manifest for an entry whose id equals this server's version exactly.
            for (Object value : manifest.getJSONArray("versions")) {
                JSONObject version = (JSONObject) value;
                if (this.minecraftVersion.equals(version.getString("id"))) {
                    entry = version;
                    break;
                }
            }
            if (entry == null) {
                throw new IOException("Unknown Minecraft version " + this.minecraftVersion);
            }
            JSONObject result = new JSONObject(new String(
                    fetchResource(URI.create(entry.getString("url")),
                            "Minecraft " + this.minecraftVersion + " version information"),
                    StandardCharsets.UTF_8));
            // These reads throw when the client download or asset index is absent. A document
            // missing them is therefore never written to disk.
            result.getJSONObject("downloads").getJSONObject("client");
            result.getJSONObject("assetIndex");
            writeResource(resourceFile, result.toString().getBytes(StandardCharsets.UTF_8));
            this.versionInformation = result;
            return result;
        }
    }

    private JSONObject getAssetIndexObjects() throws Exception {
        synchronized (this.resourceLock) {
            if (this.assetIndexObjects == null) {
                JSONObject record = getVersionInformation().getJSONObject("assetIndex");
                Path resourceFile = this.resourceDirectory.resolve("asset-index.json");
                // Downloads only if the file on disk is missing or fails the hash in the version
                // document.
                downloadResource(record, resourceFile, "Minecraft asset index");
                // Keeps just the "objects" table, keyed by paths such as
                // "minecraft/lang/en_us.json".
                this.assetIndexObjects = new JSONObject(Files.readString(resourceFile)).getJSONObject("objects");
            }
            return this.assetIndexObjects;
        }
    }

    private Path getClientArchive() throws Exception {
        synchronized (this.resourceLock) {
            Path resourceFile = this.resourceDirectory.resolve("client.jar");
            // Each call re-checks the JAR against its hash. verifiedDownloads makes repeat checks
            // cheap.
            downloadResource(getVersionInformation().getJSONObject("downloads").getJSONObject("client"),
                    resourceFile, "Minecraft client JAR");
            return resourceFile;
        }
    }

    private byte[] readAsset(String resourcePath) throws Exception {
        synchronized (this.resourceLock) {
            checkRunning();
            // Only vanilla asset paths are served, and ".." is refused so the path cannot climb
            // out of the assets tree.
            if (!resourcePath.startsWith("assets/minecraft/") || resourcePath.contains("..")) {
                throw new IOException("Invalid Minecraft asset path " + resourcePath);
            }
            // Drops the leading "assets/" (7 characters) to match the index keys.
            JSONObject record = getAssetIndexObjects().optJSONObject(resourcePath.substring(7));
            if (record != null) {
                String resourceHash = record.getString("hash");
                JSONObject downloadInformation = new JSONObject()
                        .put("sha1", resourceHash)
                        .put("url", ASSET_BASE_URI.resolve(resourceHash.substring(0, 2) + "/"
                                + resourceHash).toString());
                Path resourceFile = this.resourceDirectory.resolve("objects/"
                        + resourceHash.substring(0, 2) + "/" + resourceHash);
                // The index record gives no size, so progress for assets shows only the megabytes
                // received.
                downloadResource(downloadInformation, resourceFile, resourcePath);
                return Files.readAllBytes(resourceFile);
            }
            // Assets missing from the index are read from the client archive
            try (ZipFile archive = new ZipFile(getClientArchive().toFile())) {
                ZipEntry entry = archive.getEntry(resourcePath);
                if (entry == null) {
                    throw new IOException("Missing Minecraft asset " + resourcePath);
                }
                try (InputStream inputStream = archive.getInputStream(entry)) {
                    return inputStream.readAllBytes();
                }
            }
        }
    }

    private void downloadResource(JSONObject record, Path resourceFile, String resourceDescription) throws Exception {
        synchronized (this.resourceLock) {
            checkRunning();
            String expected = record.getString("sha1");
            // Requires exactly 40 hex characters, the length of a SHA-1 hex digest. This also
            // keeps anything else out of the comparison.
            if (!expected.matches("[a-fA-F0-9]{40}")) {
                throw new IOException("Invalid resource hash");
            }
            // An existing file is accepted when it matches either the remembered hash or a fresh
            // SHA-1. Hex case is ignored on the fresh comparison.
            if (Files.isRegularFile(resourceFile)
                    && (expected.equals(this.verifiedDownloads.get(resourceFile))
                    || expected.equalsIgnoreCase(calculateSha1(resourceFile)))) {
                this.verifiedDownloads.put(resourceFile, expected);
                return;
            }
            Files.createDirectories(resourceFile.getParent());
            // The temporary file sits in the target's folder, so publishResource can move it on
            // the same file system.
            Path temporary = Files.createTempFile(resourceFile.getParent(), "download-", ".tmp");
            reportResourceStatus("Downloading " + resourceDescription + "...");
            try {
                HttpURLConnection connection = openConnection(URI.create(record.getString("url")));
                try (InputStream inputStream = connection.getInputStream();
                     OutputStream outputStream = Files.newOutputStream(temporary)) {
                    long resourceSize = record.optLong("size", -1L);
                    byte[] buffer = new byte[65536];
                    long downloadedBytes = 0;
                    long lastReportedTime = System.nanoTime();
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        checkRunning();
                        outputStream.write(buffer, 0, length);
                        downloadedBytes += length;
                        long currentTime = System.nanoTime();
                        // Progress is reported at most every five seconds (5,000,000,000 ns). With
                        // a known size, 30 MB of 60 MB shows "50% (30.00 MB / 60.00 MB)". The
                        // minimum caps the percentage at 100 if more bytes arrive than the record
                        // states.
                        if (currentTime - lastReportedTime >= 5_000_000_000L) {
                            String progress = resourceSize > 0
                                    ? String.format(Locale.ROOT, "%d%% (%.2f MB / %.2f MB)",
                                    Math.min(100, downloadedBytes * 100 / resourceSize),
                                    downloadedBytes / 1048576.0, resourceSize / 1048576.0)
                                    : String.format(Locale.ROOT, "%.2f MB", downloadedBytes / 1048576.0);
                            reportResourceStatus("Downloading " + resourceDescription + ": " + progress);
                            lastReportedTime = currentTime;
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                // The hash is checked before the file replaces anything, so a corrupt or truncated
                // download never reaches its final path.
                if (!expected.equalsIgnoreCase(calculateSha1(temporary))) {
                    throw new IOException("Resource checksum mismatch: " + resourceFile.getFileName());
                }
                // A stop during hashing keeps the file from being published.
                checkRunning();
                publishResource(temporary, resourceFile);
                this.verifiedDownloads.put(resourceFile, expected);
                reportResourceStatus("Downloaded " + resourceDescription + ".");
            } catch (Exception exception) {
                reportResourceFailure(resourceDescription, exception);
                throw exception;
            } finally {
                // After a successful move the temporary file no longer exists, so this only
                // removes leftovers from failed attempts.
                Files.deleteIfExists(temporary);
            }
        }
    }

    /**
     * Reads the whole response into memory without a hash check. It is used for the manifest and
     * version documents, whose contents are checked by the JSON reads in getVersionInformation.
     */
    private byte[] fetchResource(URI url, String resourceDescription) throws IOException {
        reportResourceStatus("Downloading " + resourceDescription + "...");
        try {
            HttpURLConnection connection = openConnection(url);
            try (InputStream inputStream = connection.getInputStream()) {
                byte[] resourceData = inputStream.readAllBytes();
                reportResourceStatus("Downloaded " + resourceDescription + ".");
                return resourceData;
            } finally {
                connection.disconnect();
            }
        } catch (IOException exception) {
            reportResourceFailure(resourceDescription, exception);
            throw exception;
        }
    }

    private HttpURLConnection openConnection(URI url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.toURL().openConnection();
        // Allows 10 seconds to connect and 30 seconds between reads, so a stalled server surfaces
        // as an IOException.
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(30_000);
        connection.setRequestProperty("User-Agent", "UltimateShop Minecraft Resources");
        // Reading the status sends the request. A response outside 200–299 frees the connection
        // and fails with the code.
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + status);
        }
        return connection;
    }


    private void reportResourceStatus(String message) {
        if (!this.stopped && UltimateShop.instance != null) {
            // Completion messages are green and progress messages white. Nothing is reported once
            // the manager has stopped.
            String color = message.startsWith("Downloaded ") ? "§a" : "§f";
            TextUtil.sendMessage(null, TextUtil.pluginPrefix() + " " + color + message);
        }
    }

    private void reportResourceFailure(String resourceDescription, Exception exception) {
        // Failures are not reported after a stop, so a shutdown does not print interruption
        // errors.
        if (!this.stopped && ErrorManager.errorManager != null) {
            ErrorManager.errorManager.sendErrorMessage("§cError: Failed to download Minecraft "
                    + this.minecraftVersion + " resource " + resourceDescription + ": " + exception.getMessage());
        }
    }

    private static String calculateSha1(Path resourceFile) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream inputStream = Files.newInputStream(resourceFile)) {
            byte[] buffer = new byte[65536];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
        }
        StringBuilder result = new StringBuilder();
        for (byte value : digest.digest()) {
            // Masking with 255 turns a negative byte into its unsigned value, so -1 prints as
            // "ff". The result is always 40 lowercase hex characters.
            result.append(String.format("%02x", value & 255));
        }
        return result.toString();
    }

    private static void writeResource(Path resourceFile, byte[] resourceData) throws IOException {
        Files.createDirectories(resourceFile.getParent());
        // Writing to a temporary file first means a crash mid-write never leaves a partial file at
        // the final path.
        Path temporary = Files.createTempFile(resourceFile.getParent(), "resource-", ".tmp");
        try {
            Files.write(temporary, resourceData);
            publishResource(temporary, resourceFile);
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    private static void publishResource(Path source, Path destination) throws IOException {
        try {
            // An atomic replace means readers see either the old file or the whole new one.
            Files.move(source, destination,
                    StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException ignored) {
            // File systems without atomic moves fall back to a plain replacing move.
            Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
