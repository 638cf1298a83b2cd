/*
 * Checks that the resource manager downloads vanilla language files, the asset index and item
 * model data into a per-version folder under the plugin data folder, and afterwards reads them
 * from disk. It also checks that a checksum mismatch fails a request without leaving files behind,
 * how materials map to sprite tags, and that texture caching accepts only vanilla identifiers.
 * Each test starts a new server in start(). The shared manager is read from its static field only
 * after that start.
 */
package cn.velvador.ultimateshop.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.MojangServer;
import standin.StandInServer;

class MinecraftResourceManagerTest {

    StandInServer server;
    MinecraftResourceManager resources;
    /**
     * Version-specific cache root; the assertions probe files under it directly instead of asking
     * the manager.
     */
    Path folder;

    @BeforeEach
    void start() throws Exception {
        server = TestServer.start();
        // Read after the server has started, so each test uses whatever manager that startup left
        // in the static field.
        resources = MinecraftResourceManager.minecraftResourceManager;
        folder = UltimateShop.instance.getDataFolder().toPath().resolve("minecraft-resources/26.3");
    }

    @Test
    void downloadsOnceThenReadsFromDisk() throws Exception {
        // The request name is normalised: "ZH-CN.json" is stored as languages/zh_cn.json, so case,
        // the hyphen and the suffix all fold into one file name.
        JSONObject chinese = resources.requestLanguage("ZH-CN.json").get(10, TimeUnit.SECONDS);
        assertEquals("钻石", chinese.getString("item.minecraft.diamond"));
        assertTrue(Files.isRegularFile(folder.resolve("languages/zh_cn.json")));
        assertTrue(Files.isRegularFile(folder.resolve("asset-index.json")));
        // The console line proves the index was fetched over the network during this run.
        assertTrue(Bukkit.getConsoleSender().getMessages().contains("§3[UltimateShop] §aDownloaded Minecraft asset index."));
        Player player = TestServer.join(server, "Alex");
        player.setLocale(Locale.SIMPLIFIED_CHINESE);
        // The <lang:key> tag is replaced with the translation for the player's locale, so the
        // downloaded file feeds TextUtil.
        assertEquals("一颗钻石", TextUtil.localizeVanillaNames("一颗<lang:item.minecraft.diamond>", player));

        // A new manager is used so no in-memory copy can answer. An unchanged request count before
        // and after its lookup shows the stone name came from disk.
        int requests = MojangServer.start().getRequests();
        MinecraftResourceManager secondStart = new MinecraftResourceManager();
        assertEquals("石头", secondStart.requestLanguage("zh_cn").get(10, TimeUnit.SECONDS).getString("block.minecraft.stone"));
        assertEquals(requests, MojangServer.start().getRequests());

        // An unknown locale still answers with English names, and a file is written for it under
        // its own name.
        assertEquals("Diamond", resources.requestLanguage("xx_yy").get(10, TimeUnit.SECONDS).getString("item.minecraft.diamond"));
        assertTrue(Files.isRegularFile(folder.resolve("languages/xx_yy.json")));
        // A name containing "../" also gets English names, but nothing is written outside the
        // languages folder.
        assertEquals("Apple", resources.requestLanguage("../evil").get(10, TimeUnit.SECONDS).getString("item.minecraft.apple"));
        assertFalse(Files.exists(folder.resolve("languages/../evil.json")));
    }

    @Test
    void refusesAMismatchedObjectAndReusesTheFailure() throws Exception {
        // Makes the served zh_cn bytes fail the hash check; the finally block clears the flag so
        // later tests get valid bytes again.
        MojangServer.start().setCorrupted("minecraft/lang/zh_cn.json", true);
        try {
            CompletableFuture<JSONObject> request = resources.requestLanguage("zh_cn");
            ExecutionException failure = assertThrows(ExecutionException.class, () -> request.get(10, TimeUnit.SECONDS));
            // The failure surfaces as the cause of the ExecutionException, with a message that
            // starts with the checksum prefix.
            assertTrue(failure.getCause().getMessage().startsWith("Resource checksum mismatch"));
            assertFalse(Files.exists(folder.resolve("languages/zh_cn.json")));
            // After a mismatch, the objects folder holds no regular files.
            try (var objects = Files.walk(folder.resolve("objects"))) {
                assertEquals(0, objects.filter(Files::isRegularFile).count());
            }
            // The failed future itself is kept and handed back, so a repeat request neither
            // downloads again nor creates a new future.
            assertSame(request, resources.requestLanguage("zh_cn"));
            // While the language has failed, a lookup yields null rather than a fallback text.
            assertNull(resources.getLocalizedName("item.minecraft.diamond", "zh_cn"));
        } finally {
            MojangServer.start().setCorrupted("minecraft/lang/zh_cn.json", false);
        }
    }

    @Test
    void mapsMaterialsThroughDefinitionsModelsAndFallbacks() throws Exception {
        // Keys are upper-case Material names and values are namespaced model paths; block
        // materials map to block/ paths and items to item/ paths, while DIRT gets no entry.
        Map<String, String> mapping = resources.requestMaterialMapping().get(10, TimeUnit.SECONDS);
        assertEquals("minecraft:block/stone", mapping.get("STONE"));
        assertEquals("minecraft:block/oak_log", mapping.get("OAK_LOG"));
        assertEquals("minecraft:item/diamond", mapping.get("DIAMOND"));
        assertEquals("minecraft:item/apple", mapping.get("APPLE"));
        assertEquals("minecraft:item/bread", mapping.get("BREAD"));
        assertNull(mapping.get("DIRT"));
        // The computed mapping is also persisted as item-materials.json.
        assertTrue(Files.isRegularFile(folder.resolve("item-materials.json")));

        // The atlas follows the model path prefix: block/stone goes to "minecraft:blocks" and
        // item/diamond to "minecraft:items", and the path keeps its namespace stripped.
        assertEquals("<sprite:\"minecraft:blocks\":block/stone>", resources.getMaterialSprite(Material.STONE));
        assertEquals("<sprite:\"minecraft:items\":item/diamond>", resources.getMaterialSprite(Material.DIAMOND));
        assertNull(resources.getMaterialSprite(Material.DIRT));
        // Only the section's own material gives a sprite; a nested item's does not, its sprite does.
        assertEquals(Set.of("<sprite:\"minecraft:items\":item/apple>", "<custom>"), resources.getConfiguredSprites(
                TestServer.yaml("material: apple\nvariant: {sprite: <custom>}\nsulfur-cube-content: {material: BREAD}")));
    }

    @Test
    void cachesVanillaTexturesAndRefusesOtherPaths() throws Exception {
        // Target paths are built inside the manager's own texture directory.
        Path textures = resources.getTextureDirectory();
        // cacheTextures takes identifier-to-target pairs and writes a non-empty PNG for a vanilla
        // identifier.
        resources.cacheTextures(Map.of("minecraft:item/diamond", textures.resolve("diamond.png")));
        assertTrue(Files.size(textures.resolve("diamond.png")) > 0);
        // A foreign namespace and a path climbing out with ".." are both refused. Each refusal is
        // an IOException whose message tells the user where to supply the PNG themselves.
        for (String identifier : new String[]{"custom:icon", "minecraft:item/../../secret"}) {
            IOException refusal = assertThrows(IOException.class,
                    () -> resources.cacheTextures(Map.of(identifier, textures.resolve("icon.png"))));
            assertEquals("Supply custom icon PNG at " + textures.resolve("icon.png"), refusal.getMessage());
        }
    }
}
