/*
 * Drives dialog menus end to end on a fresh test server for each test. Setup loads English item
 * names, joins Steve with 1000 money and opens the "market" dialog menu for him. shown() reads his
 * current dialog as text lines, and click() finds a button line by exact label and clicks it
 * through the console. The tests cover several flows. Selecting a product adds its buy and sell
 * toolbar. Paging and closing work. Typed amounts are used or refused. A dialog left behind by a
 * non-dialog menu only closes. Versions before 1.21.9 refuse the menu. Clicks from an older
 * generation or another player are ignored. Finally, one test checks that body text uses only
 * glyphs the generated pack fonts provide and wraps long names between words.
 */
package cn.velvador.ultimateshop.gui;

import static cn.velvador.ultimateshop.TestServer.count;
import static cn.velvador.ultimateshop.TestServer.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.body.DialogBody;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.CallbackProvider;
import standin.StandInServer;

class DialogGUITest {

    StandInServer server;
    Player player;
    Economy economy;

    @BeforeEach
    void start() throws Exception {
        server = TestServer.startWithNames();
        player = TestServer.join(server, "Steve");
        economy = Bukkit.getServicesManager().load(Economy.class);
        // Every balance assertion is counted from this 1000.
        economy.depositPlayer(player, 1000);
        server.console("shop menu market Steve");
        // Lets scheduled work finish before the first dialog is read.
        server.console("wait 2");
    }

    List<String> shown() {
        return CallbackProvider.show(player);
    }

    /**
     * "who" is the clicking player's name. "value" holds the text sent as the amount input, empty
     * for plain clicks.
     */
    void click(String who, String text, String... value) {
        for (String line : shown()) {
            // Button lines look like "  [5] Buy". Only an exact label match counts, so "Buy" does
            // not match "Buy $4.00 | Sell $2.00".
            if (line.matches("  \\[\\d+] .*") && line.substring(line.indexOf(']') + 2).equals(text)) {
                // substring(3, ...) takes the button number that follows the leading "  [".
                server.console("dialog click " + who + " " + line.substring(3, line.indexOf(']')) + " " + String.join(" ", value));
                // Click handling runs on a later tick, so the test waits before reading the dialog
                // again.
                server.console("wait 2");
                return;
            }
        }
        throw new AssertionError(text + " is not shown: " + shown());
    }

    @Test
    void selectingAProductShowsItsToolbarWhoseBuyBuys() {
        // Before a product is selected, the body lists products and prices and has no Buy button.
        assertTrue(shown().containsAll(List.of("[Dialog] Market", "  Bread", "  Apple", "  Buy $4.00 | Sell $2.00")));
        assertFalse(shown().contains("  [5] Buy"));
        click("Steve", "Bread");
        assertTrue(shown().containsAll(List.of("  [5] Buy", "  [6] Sell")));
        click("Steve", "Buy");
        assertEquals(1, count(player, Material.BREAD));
        // One bread at 4 leaves 1000 - 4 = 996.
        assertEquals(996, economy.getBalance(player));
        // The layout's pagination draws the arrows, so the bottom has none.
        assertEquals(1, shown().stream().filter(line -> line.endsWith("] ›")).count());
        click("Steve", "›");
        // The second of two pages shows the Close, page and arrow row, with Diamond as button 1.
        assertTrue(shown().contains("  Close ‹ 2 / 2 ›"));
        assertTrue(shown().contains("  [1] Diamond"));
        click("Steve", "Close");
        assertNull(player.getDialog());
        // Waits before reopening, and the check then confirms the menu can be opened again after a
        // close.
        server.console("wait 3");
        server.console("shop menu market Steve");
        assertTrue(shown().contains("[Dialog] Market"));
    }

    @Test
    void aDialogLeftBehindOnlyClosesAndOreNeedsAPack() {
        // Opens a menu that is not a dialog menu over the market dialog, so the dialog stays on
        // screen behind it.
        server.console("shop menu example Steve");
        AbstractGUI arcMenu = MenuStatusManager.menuStatusManager.getOpeningGUI(player);
        assertFalse(arcMenu instanceof DialogGUI);
        click("Steve", "Bread");
        assertFalse(shown().contains("  [5] Buy"));
        // The left-over dialog's "×" only removes the dialog. The example menu stays open and its
        // status is not finished.
        click("Steve", "×");
        assertNull(player.getDialog());
        assertFalse(MenuStatusManager.menuStatusManager.getGUIStatus(player).isFinished());
        assertEquals(arcMenu, MenuStatusManager.menuStatusManager.getOpeningGUI(player));

        // While the reported version is 1.21.8, a version that gets no generated pack, the market
        // dialog menu refuses to open and says so. The property is cleared in finally so later
        // code sees the real version.
        System.setProperty("minecraft.version", "1.21.8");
        try {
            server.console("wait 3");
            server.console("shop menu market Steve");
        } finally {
            System.clearProperty("minecraft.version");
        }
        assertNull(player.getDialog());
        assertEquals("[UltimateShop] Menu market_shop cannot be shown here.", lastMessage(player));
    }

    @Test
    void theAmountDialogBuysTheTypedAmount() {
        click("Steve", "Bread");
        click("Steve", "Amount");
        assertTrue(shown().contains("  input amount: Amount [1]"));
        // The typed 5 buys five bread.
        click("Steve", "Buy", "5");
        assertEquals(5, count(player, Material.BREAD));
        // Text that is not a number is refused with a message and changes nothing.
        click("Steve", "Sell", "two");
        assertEquals("[UltimateShop] two is not an amount.", lastMessage(player));
        assertEquals(5, count(player, Material.BREAD));
        // 980 = 1000 - 5 × 4 for the five bread.
        assertEquals(980, economy.getBalance(player));
    }

    @Test
    void staleAndForeignClicksDoNothing() {
        click("Steve", "Bread");
        // Keeps the dialog built for Bread, with the generation it was built for.
        Dialog old = (Dialog) player.getDialog();
        // Selecting Apple rebuilds the dialog under a newer generation.
        click("Steve", "Apple");
        Player alex = TestServer.join(server, "Alex");
        // Alex is shown Steve's current dialog, but his click fails the owner check and buys
        // nothing.
        alex.showDialog(player.getDialog());
        click("Alex", "Buy");
        player.showDialog(old);
        // The old dialog's Buy carries the earlier generation, so DialogGUI ignores it and Steve's
        // money and items stay the same.
        click("Steve", "Buy");
        assertEquals(0, count(player, Material.BREAD) + count(player, Material.APPLE) + count(alex, Material.APPLE));
        assertEquals(1000, economy.getBalance(player));
    }

    @Test
    void theBodyUsesOnlyThePackGlyphsAndKeepsWordsWhole() throws Exception {
        // A name long enough that it must wrap inside the body.
        String name = "Extraordinarily delicious sourdough bread baked fresh every single morning";
        ConfigManager.configManager.getShop("market").getProduct("bread").getButtonConfig().set("display-item.name", name);
        ((DialogGUI) MenuStatusManager.menuStatusManager.getOpeningGUI(player)).updateGUI();
        Component body = ((DialogBody.PlainMessageDialogBody) ((Dialog) player.getDialog()).base().body().get(0)).contents();
        // Font definitions of the pack the plugin generated in its data folder.
        Path fonts = UltimateShop.instance.getDataFolder().toPath().resolve("pack/assets/ultimateshop/font");
        List<Component> rows = new ArrayList<>();
        // The root starts from minecraft:default, and children inherit from their parent.
        check(body, Key.key("minecraft:default"), fonts, rows);
        // Private-use characters are stripped, and only rows that start with a word of the name
        // are kept.
        List<String> lines = rows.stream().map(row -> PlainTextComponentSerializer.plainText().serialize(row)
                .replaceAll("[\\x{E000}-\\x{F8FF}]", "").trim()).filter(line -> Arrays.asList(name.split(" ")).contains(line.split(" ")[0])).toList();
        // The wrap falls between "every" and "single", with no word split across rows.
        assertEquals(List.of("Extraordinarily delicious sourdough bread baked fresh every", "single morning"), lines);
    }

    /**
     * Every character in an ultimateshop font has a glyph in that font of the pack; rows that
     * mention the long name are collected.
     */
    static void check(Component component, Key inherited, Path fonts, List<Component> rows) throws Exception {
        // A component without its own font uses the font inherited from its parent.
        Key font = component.font() == null ? inherited : component.font();
        // Only non-empty text in an ultimateshop-namespace font is checked against that font's
        // glyphs.
        if (component instanceof TextComponent text && !text.content().isEmpty() && font.namespace().equals("ultimateshop")) {
            StringBuilder glyphs = new StringBuilder();
            // Reads fonts/<value>.json and collects the glyphs of each provider, from its "chars"
            // entries or otherwise from the keys of its "advances".
            for (Object provider : new JSONObject(Files.readString(fonts.resolve(font.value() + ".json"))).getJSONArray("providers")) {
                JSONObject value = (JSONObject) provider;
                glyphs.append(value.has("chars") ? value.getJSONArray("chars").join("") : String.join("", value.getJSONObject("advances").keySet()));
            }
            // Fails with the font and the hex code of the first character it has no glyph for.
            text.content().codePoints().forEach(codePoint -> assertTrue(glyphs.toString().contains(Character.toString(codePoint)),
                    font + " lacks " + Integer.toHexString(codePoint)));
        }
        // A row is recognised by its hover text, which starts with the long name.
        if (component.hoverEvent() != null && PlainTextComponentSerializer.plainText().serialize((Component) component.hoverEvent().value())
                .startsWith("Extraordinarily")) {
            rows.add(component);
        }
        // Children are checked with this component's font as the one they inherit.
        for (Component child : component.children()) {
            check(child, font, fonts, rows);
        }
    }
}
