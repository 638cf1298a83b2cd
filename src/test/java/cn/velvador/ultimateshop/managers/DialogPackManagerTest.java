/*
 * Checks the resource pack that DialogPackManager writes into the plugin's pack folder for Dialog
 * menus. Generation finishes after startup returns, so each test first polls the console for the
 * completion line. The first test reads the pack's font JSON and PNG textures, compares them with
 * what DialogFontUtil computes for card tiles, spacing characters and icons, and then opens a menu
 * to see where the glyphs fall in the dialog body. The second checks that only the latest of
 * several regenerate requests completes, and that failing or refused requests leave the existing
 * pack in place with no .new entries behind.
 */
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

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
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
        // Format 94 is what the startup run produces here.
        awaitConsole("§aGenerated Ore resource pack in " + pack + " (format 94)");
    }

    void awaitConsole(String start) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds, before the assertion below
        // reports the missing line.
        for (int i = 0; i < 200 && Bukkit.getConsoleSender().getMessages().stream().noneMatch(line -> line.contains(start)); i++) {
            Thread.sleep(50);
        }
        assertTrue(Bukkit.getConsoleSender().getMessages().stream().anyMatch(line -> line.contains(start)), start);
    }

    JSONObject json(String path) throws Exception {
        // Paths are relative to the pack root.
        return new JSONObject(Files.readString(pack.resolve(path)));
    }

    @Test
    void thePackHoldsEveryGlyphOfTheOreMenuAtItsOffsets() throws Exception {
        assertEquals(94, json("pack.mcmeta").getJSONObject("pack").getInt("min_format"));
        String card = "ore/card_360x99_flat_af3230fc_product_enabled_background";
        JSONArray providers = json("assets/ultimateshop/font/" + card + ".json").getJSONArray("providers");
        // Offsets 0 to 162 keep the 99-pixel card inside the 261-pixel canvas; 1 tile row of 3 columns.
        assertEquals(19 * 3, providers.length());
        for (Object value : providers) {
            JSONObject provider = (JSONObject) value;
            // Drops the ultimateshop: namespace to get the texture path under
            // assets/ultimateshop/textures.
            String file = provider.getString("file").substring("ultimateshop:".length());
            // Tile file names end in _row_column after the card name, so the rest splits into
            // those two numbers.
            String[] tile = file.replaceFirst("\\.png$", "").substring(card.length() + 1).split("_");
            int row = Integer.parseInt(tile[0]);
            int column = Integer.parseInt(tile[1]);
            // Inverts the ascent formula to recover the vertical offset each glyph was made for,
            // which must map back to the same character DialogFontUtil gives.
            int offset = 7 - 9 - provider.getInt("ascent") - row * 126;
            assertEquals(DialogFontUtil.getBackgroundCharacter(offset, row, column), provider.getJSONArray("chars").getString(0));
            BufferedImage image = ImageIO.read(pack.resolve("assets/ultimateshop/textures/" + file).toFile());
            // Every tile has the full 99-pixel card height, and its provider declares the same
            // height.
            assertEquals(99, image.getHeight());
            assertEquals(provider.getInt("height"), image.getHeight());
            // The first two columns are 126 pixels wide and the last is 107.
            assertEquals(column < 2 ? 126 : 107, image.getWidth());
        }
        JSONObject advances = json("assets/ultimateshop/font/ore/spacing.json").getJSONArray("providers").getJSONObject(0).getJSONObject("advances");
        for (double width : new double[]{-347.5, -1, 0.5, 174, 1023}) {
            // getSpace builds a run of spacing characters whose advances add up to the requested
            // width, for negative, fractional and large widths alike.
            assertEquals(width, DialogFontUtil.getSpace(width).chars().mapToDouble(c -> advances.getDouble(String.valueOf((char) c))).sum());
        }
        String icon = DialogFontUtil.getIconFontId("minecraft:item/bread", 16, "flat", 3);
        // The icon font for a 16-pixel bread icon must provide a glyph at offset 27.
        assertTrue(DialogPackManager.dialogPackManager.hasIcon(icon, 27));

        // The renderer draws glyphs on the body's first line and the rows below it: Bread's card
        // (y 27) starts on the line above its name, its icon on its lore's line.
        Player player = TestServer.join(server, "Steve");
        server.console("shop menu market Steve");
        // The dialog's first body element holds the rendered text; splitting its plain text on
        // newlines gives the body's lines.
        Component body = ((DialogBody.PlainMessageDialogBody) ((Dialog) player.getDialog()).base().body().get(0)).contents();
        List<String> lines = List.of(PlainTextComponentSerializer.plainText().serialize(body).split("\n"));
        // Takes the first line mentioning bread in any case as the name's line.
        int name = lines.indexOf(lines.stream().filter(line -> line.toLowerCase().contains("bread")).findFirst().orElseThrow());
        int lore = lines.indexOf(lines.stream().filter(line -> line.contains("Fresh every day.")).findFirst().orElseThrow());
        // The character for offset 27, row 0, column 0 is looked up in both the card font and the
        // icon font.
        String character = DialogFontUtil.getBackgroundCharacter(27, 0, 0);
        assertTrue(lines.get(0).contains(character));
        // Each line is 9 pixels tall, so the card's ascent places it one line above the name.
        assertEquals((name - 1) * 9, 7 - glyph(card, character).getInt("ascent"));
        JSONObject iconGlyph = glyph(icon, character);
        assertEquals(lore * 9, 7 - iconGlyph.getInt("ascent"));
        BufferedImage image = ImageIO.read(pack.resolve("assets/ultimateshop/textures/" + icon + ".png").toFile());
        assertEquals(iconGlyph.getInt("height"), image.getHeight());
        int width = image.getWidth();
        // Trims trailing fully transparent columns to find the icon's drawn width.
        while (width > 0 && isTransparentColumn(image, width - 1)) {
            width--;
        }
        // The client advances a bitmap glyph one pixel past its last column with any alpha.
        assertEquals(16 + 2, width + 1);
    }

    JSONObject glyph(String font, String character) throws Exception {
        for (Object provider : json("assets/ultimateshop/font/" + font + ".json").getJSONArray("providers")) {
            if (((JSONObject) provider).getJSONArray("chars").getString(0).equals(character)) {
                return (JSONObject) provider;
            }
        }
        throw new AssertionError(font + " lacks " + character);
    }

    static boolean isTransparentColumn(BufferedImage image, int x) {
        for (int y = 0; y < image.getHeight(); y++) {
            // The top eight bits of getRGB are alpha; any nonzero alpha makes the column visible.
            if (image.getRGB(x, y) >>> 24 != 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    void aLaterRequestMakesTheEarlierStaleAndRefusalsChangeNothing() throws Exception {
        // The console subcommand is refused, so regeneration is driven directly below.
        server.console("shop dialogpack 70");
        assertEquals("§3[UltimateShop] §cThis subcommand is only in the premium version.", lastConsoleMessage());
        // Both requests are made in one synchronous call, so the request for 70 is already stale
        // when the one for 71 arrives.
        Bukkit.getScheduler().callSync(() -> {
            DialogPackManager.dialogPackManager.regenerate(null, 70);
            DialogPackManager.dialogPackManager.regenerate(null, 71);
            return null;
        });
        awaitConsole("(format 71)");
        // The stale run never reports completion.
        assertTrue(Bukkit.getConsoleSender().getMessages().stream().noneMatch(line -> line.contains("(format 70)")));
        assertEquals(71, json("pack.mcmeta").getJSONObject("pack").getInt("max_format"));

        ConfigManager.configManager.getShop("market").getProduct("bread").getButtonConfig()
                .set("display-item.sprite", "<sprite:\"evil:icons\":../../../escape>");
        Bukkit.getScheduler().callSync(() -> {
            DialogPackManager.dialogPackManager.regenerate(null, 72);
            return null;
        });
        awaitConsole("Failed to generate Ore resource pack: Invalid icon path");
        // The failed run leaves the previous pack at format 71.
        assertEquals(71, json("pack.mcmeta").getJSONObject("pack").getInt("max_format"));

        Player player = TestServer.join(server, "Steve");
        // With Dialog menus disabled, a player's request is refused with a message.
        UltimateShop.instance.getConfig().set("menu.dialog.enabled", false);
        Bukkit.getScheduler().callSync(() -> {
            DialogPackManager.dialogPackManager.regenerate(player, null);
            return null;
        });
        assertEquals("[UltimateShop] Ore resource pack generation requires enabled Dialog menus on Paper 1.21.9+.", lastMessage(player));
        // No temporary .new entries remain next to the pack folder.
        assertEquals(List.of(), List.of(Files.list(pack.getParent()).filter(path -> path.toString().endsWith(".new")).toArray()));
    }
}
