/*
 * Drives the ArcMenu renderer end to end. Each test starts a server with a player holding 1000
 * money, opens a shop menu by console command, and reads what the ArcMenuStandIn service reports
 * as shown for that player. Displays are found by their text and then moved over, clicked or
 * scrolled at their reported coordinates. The tests then check the economy balance, the inventory
 * and chat messages. Helpers run a wait command after each action, so the menu has redrawn and the
 * click cooldown has passed before the next lookup.
 */
package cn.velvador.ultimateshop.gui.arc;

import static cn.velvador.ultimateshop.TestServer.count;
import static cn.velvador.ultimateshop.TestServer.lastConsoleMessage;
import static cn.velvador.ultimateshop.TestServer.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.objects.ObjectShop;

import com.fentai.arcmenu.api.ArcMenuApi;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.ArcMenuStandIn;
import standin.StandInServer;

class ArcMenuRendererTest {

    /**
     * Each shown line reads [ArcMenu] (x, y) text; groups 1 and 2 capture the signed coordinates
     * and group 3 the display text.
     */
    static final Pattern LINE = Pattern.compile("\\[ArcMenu] \\((-?\\d+), (-?\\d+)\\) (.*)");

    StandInServer server;
    Player player;
    Economy economy;
    ArcMenuStandIn arcMenu;

    @BeforeEach
    void start() throws Exception {
        server = TestServer.startWithNames();
        player = TestServer.join(server, "Steve");
        economy = Bukkit.getServicesManager().load(Economy.class);
        economy.depositPlayer(player, 1000);
        arcMenu = (ArcMenuStandIn) Bukkit.getServicesManager().load(ArcMenuApi.class);
    }

    List<String> shown() {
        // Strips the same prefix so that assertions compare display text alone.
        return arcMenu.show(player).stream().map(line -> line.replaceFirst("\\[ArcMenu] \\(-?\\d+, -?\\d+\\) ", "")).toList();
    }

    /**
     * Sends the pointer verb at the n-th shown display with the text, then waits out the click cooldown.
     */
    void at(String verb, String text, int n, String... extra) {
        for (String line : arcMenu.show(player)) {
            Matcher matcher = LINE.matcher(line);
            // n is decremented only on lines whose text matches, so n picks the (n + 1)-th such
            // display in shown order; thanks to the post-decrement, n = 0 takes the first.
            if (matcher.matches() && matcher.group(3).equals(text) && n-- == 0) {
                // Extra arguments, such as the click side, follow the coordinates.
                server.console("arcmenu " + verb + " Steve " + matcher.group(1) + " " + matcher.group(2) + " " + String.join(" ", extra));
                server.console("wait 6");
                return;
            }
        }
        // The failure lists everything shown, so a missing display is easy to spot.
        throw new AssertionError(text + " is not shown: " + shown());
    }

    void open(String menu) {
        server.console("shop menu " + menu + " Steve");
        // Gives the menu time to open and draw before the test reads it.
        server.console("wait 2");
    }

    @Test
    void aCardBuysAndItsTopMostButtonWins() {
        open("example");
        assertTrue(shown().containsAll(List.of("Example Shop", "Diamond", "Buy $100.00 | Sell $50.00", "[item DIAMOND]")));
        at("move", "[item DIAMOND]", 0);
        assertTrue(shown().contains("Diamond / A shiny gem. / Buy 1: $100.00 / Sell 1: $50.00 / Bought today: 0/5"));
        // Right-clicking the card's Buy button buys one diamond for 100, leaving 900; the button
        // wins over the card it lies on.
        at("click", "Buy", 0, "right");
        assertEquals(900, economy.getBalance(player));
        assertEquals(1, count(player, Material.DIAMOND));
        // Right-clicking the item itself sells the diamond for 50, so 900 + 50 = 950.
        at("click", "[item DIAMOND]", 0, "right");
        assertEquals(950, economy.getBalance(player));
        assertEquals(0, count(player, Material.DIAMOND));
    }

    @Test
    void theDetailsBuyTheChosenAmount() {
        open("example");
        // The ellipsis opens the details view for the first card.
        at("click", "…", 0);
        at("click", "+", 0);
        at("click", "+", 0);
        assertTrue(shown().contains("×3"));
        // Selling all with no diamonds is refused with a message and changes nothing.
        at("click", "Sell all", 0);
        assertEquals("[UltimateShop] You do not have enough Diamond.", lastMessage(player));
        // Index 3 picks the fourth Buy display, which buys the chosen 3 for 3 × 100, leaving 700.
        at("click", "Buy", 3);
        assertEquals(3, count(player, Material.DIAMOND));
        assertEquals(700, economy.getBalance(player));
        // Scrolling down in the details lowers the amount; two steps of -5 from 3 stop at 1 rather
        // than going below it.
        server.console("arcmenu scroll Steve -5");
        server.console("arcmenu scroll Steve -5");
        assertTrue(shown().contains("×1"));
    }

    @Test
    void scrollingTurnsPagesWithinTheirCount() {
        open("main");
        assertTrue(shown().contains("1 / 2"));
        // A scroll of 3 only reaches page 2, because the menu has two pages.
        server.console("arcmenu scroll Steve 3");
        assertTrue(shown().containsAll(List.of("2 / 2", "Bread")));
        assertFalse(shown().contains("Diamond"));
        // The previous-page arrow goes back to page 1.
        at("click", "‹", 0);
        assertTrue(shown().containsAll(List.of("1 / 2", "Diamond")));
    }

    @Test
    void theSearchMenuTakesAKeywordFromChat() {
        open("search");
        at("click", "Type a name", 0);
        // The chat line sent after clicking the search field becomes the keyword.
        server.console("chat Steve dia");
        server.console("wait 3");
        // The keyword dia matches two products here, Diamond among them but not Apple.
        assertTrue(shown().containsAll(List.of("2 found for dia", "Diamond")));
        assertFalse(shown().contains("Apple"));
    }

    @Test
    void favouritesAreMovedAndRemovedInEditMode() {
        ObjectShop shop = ConfigManager.configManager.getShop("example");
        // Drop clicks on two products make the favourite menu open with two entries.
        shop.getProduct("diamond").clickEvent(ClickType.DROP, player);
        shop.getProduct("apple").clickEvent(ClickType.DROP, player);
        open("favourite");
        at("click", "Edit 2 favourites", 0);
        assertTrue(shown().contains("Done"));
        // After one Right click, Apple is shown before Diamond.
        at("click", "Right", 0);
        assertTrue(shown().indexOf("Apple") < shown().indexOf("Diamond"));
        // Index 1 picks the second Del button, which belongs to Diamond after the move.
        at("click", "Del", 1);
        assertEquals("[UltimateShop] Removed Diamond from favourite.", lastMessage(player));
        assertFalse(shown().contains("Diamond"));
    }

    @Test
    void groundColoursAndOutsideSessions() {
        // Off the ground, the example menu is refused and no GUI is recorded.
        player.setOnGround(false);
        open("example");
        assertNull(MenuStatusManager.menuStatusManager.getOpeningGUI(player));
        assertEquals("[UltimateShop] Menu example_shop cannot be shown here.", lastMessage(player));
        player.setOnGround(true);
        open("example");
        // With the example menu already open, opening main still works off the ground and keeps an
        // active session.
        player.setOnGround(false);
        open("main");
        ArcMenuGUI gui = (ArcMenuGUI) MenuStatusManager.menuStatusManager.getOpeningGUI(player);
        assertTrue(gui.isActive() && gui.getMenu().getName().equals("main"));

        gui.getMenu().getConfig().set("ui.theme.card", "#336699");
        gui.getMenu().getConfig().set("ui.theme.border", "#80336699");
        gui.getMenu().getConfig().set("ui.theme.text", 255);
        gui.getMenu().getConfig().set("ui.theme.accent", "blue");
        // A six-digit hex colour gets full alpha 0xFF, an eight-digit one keeps its own alpha
        // 0x80, an integer is used as is, and the name blue falls back to the given default 7.
        assertEquals(0xFF336699, gui.color("card", 0));
        assertEquals(0x80336699, gui.color("border", 0));
        assertEquals(255, gui.color("text", 0));
        assertEquals(7, gui.color("accent", 7));

        // Opening the shop application directly through the API returns true from the call but is
        // refused by the plugin, which clears what is shown and deactivates the session.
        assertTrue(arcMenu.openApplication(player, "ultimateshop:shop", List.of()));
        assertEquals("§cError: Open this application through UltimateShop", lastConsoleMessage());
        assertTrue(arcMenu.show(player).isEmpty());
        assertFalse(gui.isActive());
    }
}
