package cn.velvador.ultimateshop.managers;

import static cn.velvador.ultimateshop.TestServer.lastConsoleMessage;
import static cn.velvador.ultimateshop.TestServer.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.objects.dialog.DialogFontUtil;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class DialogPackManagerTest {

    StandInServer server;
    Path pack;

    @BeforeEach
    void start() throws Exception {
        server = TestServer.start();
        pack = UltimateShop.instance.getDataFolder().toPath().resolve("pack");
        awaitConsole("§aGenerated Ore resource pack in " + pack + " (format 94)");
    }

    void awaitConsole(String start) throws InterruptedException {
        for (int i = 0; i < 200 && Bukkit.getConsoleSender().getMessages().stream().noneMatch(line -> line.contains(start)); i++) {
            Thread.sleep(50);
        }
        assertTrue(Bukkit.getConsoleSender().getMessages().stream().anyMatch(line -> line.contains(start)), start);
    }

    JSONObject json(String path) throws Exception {
        return new JSONObject(Files.readString(pack.resolve(path)));
    }

    @Test
    void thePackHoldsEveryGlyphOfTheOreMenuAtItsOffsets() throws Exception {
        assertEquals(94, json("pack.mcmeta").getJSONObject("pack").getInt("min_format"));
        String card = "ore/card_174x180_flat_af3230fc_product_enabled_background";
        JSONArray providers = json("assets/ultimateshop/font/" + card + ".json").getJSONArray("providers");
        // Offsets 0 to 63 keep the 180-pixel card inside the 243-pixel canvas; 2 tile rows of 2 columns each.
        assertEquals(8 * 2 * 2, providers.length());
        for (Object value : providers) {
            JSONObject provider = (JSONObject) value;
            String file = provider.getString("file").substring("ultimateshop:".length());
            String[] tile = file.replaceFirst("\\.png$", "").substring(card.length() + 1).split("_");
            int row = Integer.parseInt(tile[0]);
            int column = Integer.parseInt(tile[1]);
            int offset = 7 - provider.getInt("ascent") - row * 126;
            assertEquals(DialogFontUtil.getBackgroundCharacter(offset, row, column), provider.getJSONArray("chars").getString(0));
            BufferedImage image = ImageIO.read(pack.resolve("assets/ultimateshop/textures/" + file).toFile());
            assertEquals(row == 0 ? 126 : 54, image.getHeight());
            assertEquals(provider.getInt("height"), image.getHeight());
            assertEquals(column == 0 ? 126 : 47, image.getWidth());
        }
        JSONObject advances = json("assets/ultimateshop/font/ore/spacing.json").getJSONArray("providers").getJSONObject(0).getJSONObject("advances");
        for (double width : new double[]{-347.5, -1, 0.5, 174, 1023}) {
            assertEquals(width, DialogFontUtil.getSpace(width).chars().mapToDouble(c -> advances.getDouble(String.valueOf((char) c))).sum());
        }
        String icon = DialogFontUtil.getIconFontId("minecraft:item/bread", 16, "flat", 3);
        assertTrue(Files.isRegularFile(pack.resolve("assets/ultimateshop/font/" + icon + ".json")));
        assertTrue(DialogPackManager.dialogPackManager.hasIcon(icon, 27));
    }

    @Test
    void aLaterRequestMakesTheEarlierStaleAndRefusalsChangeNothing() throws Exception {
        server.console("shop dialogpack 70");
        assertEquals("§3[UltimateShop] §cThis subcommand is only in the premium version.", lastConsoleMessage());
        Bukkit.getScheduler().callSync(() -> {
            DialogPackManager.dialogPackManager.regenerate(null, 70);
            DialogPackManager.dialogPackManager.regenerate(null, 71);
            return null;
        });
        awaitConsole("(format 71)");
        assertTrue(Bukkit.getConsoleSender().getMessages().stream().noneMatch(line -> line.contains("(format 70)")));
        assertEquals(71, json("pack.mcmeta").getJSONObject("pack").getInt("max_format"));

        ConfigManager.configManager.getShop("market").getProduct("bread").getButtonConfig()
                .set("display-item.sprite", "<sprite:\"evil:icons\":../../../escape>");
        Bukkit.getScheduler().callSync(() -> {
            DialogPackManager.dialogPackManager.regenerate(null, 72);
            return null;
        });
        awaitConsole("Failed to generate Ore resource pack: Invalid icon path");
        assertEquals(71, json("pack.mcmeta").getJSONObject("pack").getInt("max_format"));

        Player player = TestServer.join(server, "Steve");
        UltimateShop.instance.getConfig().set("menu.dialog.enabled", false);
        Bukkit.getScheduler().callSync(() -> {
            DialogPackManager.dialogPackManager.regenerate(player, null);
            return null;
        });
        assertEquals("[UltimateShop] Ore resource pack generation requires enabled Dialog menus on Paper 1.21.9+.", lastMessage(player));
        assertEquals(List.of(), List.of(Files.list(pack.getParent()).filter(path -> path.toString().endsWith(".new")).toArray()));
    }
}
