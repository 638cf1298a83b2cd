/*
 * Checks how MenuStatusManager gates menu opening for each player. It covers the shop menu
 * command's argument and permission checks, a reopen cooldown, chat prompts that block opening and
 * take a single reply, and the amount form for Bedrock players. When canOpenGUI returns true, it
 * records the GUI as the player's opening GUI; closing that GUI through finishGUI starts the
 * cooldown that the next canOpenGUI checks.
 */
package cn.velvador.ultimateshop.managers;

import static cn.velvador.ultimateshop.TestServer.count;
import static cn.velvador.ultimateshop.TestServer.lastConsoleMessage;
import static cn.velvador.ultimateshop.TestServer.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.gui.AbstractGUI;
import cn.velvador.ultimateshop.gui.Prompt;
import cn.velvador.ultimateshop.gui.ProductUIModel;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;

import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class MenuStatusManagerTest {

    StandInServer server;
    Player player;
    MenuStatusManager status;

    /**
     * A GUI that draws nothing; closeGUI only calls finishGUI, so tests can open and close
     * sessions without a renderer.
     */
    static class TestGUI extends AbstractGUI {
        TestGUI(Player player) {
            super(player);
        }

        @Override public ObjectMenu getMenu() { return null; }
        @Override public void constructGUI() { }
        @Override public void updateGUI() { }
        @Override public void openGUI(boolean reopen) { }
        @Override public void closeGUI() { finishGUI(); }
    }

    @BeforeEach
    void start() throws Exception {
        server = TestServer.startWithNames();
        player = TestServer.join(server, "Steve");
        status = MenuStatusManager.menuStatusManager;
    }

    @Test
    void theMenuCommandRefusesBadCallsAndOpensThroughTheRenderers() {
        // An unknown menu name, an offline player and a missing player name are each refused with
        // their own console message.
        server.console("shop menu nosuch Steve");
        assertEquals("§3[UltimateShop] §cNo menu or shop is called nosuch.", lastConsoleMessage());
        server.console("shop menu example Nobody");
        assertEquals("§3[UltimateShop] §cPlayer Nobody is not online.", lastConsoleMessage());
        server.console("shop menu example");
        assertEquals("§3[UltimateShop] §cName the player to open the menu for.", lastConsoleMessage());
        // Without ultimateshop.menu, the player's own command is refused.
        player.setPermission("ultimateshop.menu", false);
        server.console("as Steve shop menu example");
        assertEquals("[UltimateShop] You need the permission ultimateshop.menu.", lastMessage(player));
        player.setPermission("ultimateshop.menu", true);
        server.console("as Steve shop menu example");
        // The example shop opens through the ArcMenu renderer as an ArcShopGUI.
        assertEquals("ArcShopGUI", status.getOpeningGUI(player).getClass().getSimpleName());
        // With both the ArcMenu and Dialog renderers disabled for main, nothing can show it.
        ConfigManager.configManager.getMenu("main").getConfig().set("ui.renderers.arcmenu.enabled", false);
        ConfigManager.configManager.getMenu("main").getConfig().set("dialog.enabled", false);
        server.console("as Steve shop menu main");
        assertEquals("[UltimateShop] Menu main cannot be shown here.", lastMessage(player));
    }

    @Test
    void reopenCooldownAndPromptsRefuseOpening() {
        TestGUI first = new TestGUI(player);
        assertTrue(status.canOpenGUI(player, first, false));
        assertSame(first, status.getOpeningGUI(player));
        first.closeGUI();
        // Right after closing, a normal open is refused by the cooldown, while passing true for
        // reopen skips it.
        assertFalse(status.canOpenGUI(player, new TestGUI(player), false));
        assertEquals("[UltimateShop] Wait a moment before opening a menu again.", lastMessage(player));
        assertTrue(status.canOpenGUI(player, new TestGUI(player), true));
        status.getOpeningGUI(player).closeGUI();
        // After the wait, a normal open succeeds again.
        server.console("wait 3");
        assertTrue(status.canOpenGUI(player, new TestGUI(player), false));

        status.startPrompt(player, new Prompt("Say it", (p, input) -> { }, p -> { }, true));
        // An active prompt refuses opening even with reopen set.
        assertFalse(status.canOpenGUI(player, new TestGUI(player), true));
        assertEquals("[UltimateShop] Answer the question in chat first.", lastMessage(player));
    }

    @Test
    void aPromptTakesOnlyTheNextChatLineOrItsCancelWord() {
        List<String> answers = new ArrayList<>();
        TestGUI gui = new TestGUI(player);
        // The GUI is opened first so that the prompt has a session to finish.
        status.canOpenGUI(player, gui, false);
        status.startPrompt(player, new Prompt("Name?", (p, input) -> answers.add(input), p -> answers.add("cancelled"), false));
        assertEquals("Name?", lastMessage(player));
        // Starting the prompt sends its question and finishes the GUI session at once.
        assertTrue(status.getGUIStatus(player).finishedWithin(100));
        server.console("chat Steve diamond");
        // Only the first chat line answers the prompt; again is ignored.
        server.console("chat Steve again");
        server.console("wait 2");
        assertEquals(List.of("diamond"), answers);

        // This prompt is cancellable, and the uppercase CANCEL still triggers the cancel callback.
        status.startPrompt(player, new Prompt("Name?", (p, input) -> answers.add(input), p -> answers.add("cancelled"), true));
        server.console("chat Steve CANCEL");
        server.console("wait 2");
        assertEquals(List.of("diamond", "cancelled"), answers);
    }

    @Test
    void aBedrockPlayerChoosesTheAmountInAForm() {
        server.console("join Bob bedrock");
        Player bob = Bukkit.getPlayerExact("Bob");
        Economy economy = Bukkit.getServicesManager().load(Economy.class);
        economy.depositPlayer(bob, 100);
        ObjectShop shop = ConfigManager.configManager.getShop("example");
        // For a Bedrock player, the select-amount action opens a form instead of a menu.
        new ProductUIModel.Action("select-amount", "Amount", ClickType.SHIFT_LEFT).execute(shop.getProduct("apple"), bob);
        // Answering the form with 3,0 buys 12 apples for 30, leaving 70 of 100.
        server.console("form Bob 3,0");
        server.console("wait 2");
        assertEquals(12, count(bob, Material.APPLE));
        assertEquals(70, economy.getBalance(bob));

        // A Java player gets the example_shop menu for the same action.
        new ProductUIModel.Action("select-amount", "Amount", ClickType.SHIFT_LEFT).execute(shop.getProduct("apple"), player);
        assertEquals("example_shop", status.getOpeningGUI(player).getMenu().getName());
    }
}
