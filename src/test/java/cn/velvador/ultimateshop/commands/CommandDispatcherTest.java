/*
 * Checks how the plugin's command dispatcher handles subcommands that it runs, refuses, or reports
 * as unknown. Three test subcommands are added to the live dispatcher, each needing exactly one
 * argument after its name. "open" is unrestricted, "play" is in-game only and "paid" is premium
 * only. Every subcommand that actually executes adds a line to the shared runs list. The test
 * first sends calls that must each be refused with a specific console or player message, and
 * asserts that none of them ran. It then makes two calls that are allowed and checks their exact
 * run lines, in order.
 */
package cn.velvador.ultimateshop.commands;

import static cn.velvador.ultimateshop.TestServer.lastConsoleMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.UltimateShop;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class CommandDispatcherTest {

    static StandInServer server;
    /**
     * Filled only by TestCommand's execute methods. Static because the dispatcher calls instances
     * that the test does not keep.
     */
    static final List<String> runs = new ArrayList<>();

    /**
     * Sets the AbstractCommand fields the dispatcher checks before running: permission
     * "ultimateshop.<id>", in-game only, premium only, and the allowed argument count.
     */
    static class TestCommand extends AbstractCommand {
        TestCommand(String id, boolean onlyInGame, boolean premiumOnly) {
            this.id = id;
            this.requiredPermission = "ultimateshop." + id;
            this.onlyInGame = onlyInGame;
            this.premiumOnly = premiumOnly;
            // Two arguments means the subcommand name plus one value, so "open x" runs and "open"
            // alone does not.
            this.requiredArgLength = new Integer[]{2};
        }

        @Override
        public void executeCommandInGame(String[] args, Player player) {
            // Records which command ran, its argument and who sent it, for example "play x by
            // Alex".
            runs.add(id + " " + args[1] + " by " + player.getName());
        }

        @Override
        public void executeCommandInConsole(String[] args) {
            runs.add(id + " " + args[1] + " by console");
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start();
        // Registered after startup, so the usage line lists them after the plugin's own menu and
        // dialogpack subcommands.
        CommandDispatcher dispatcher = (CommandDispatcher) UltimateShop.instance.getCommand("ultimateshop").getExecutor();
        dispatcher.register(new TestCommand("open", false, false));
        dispatcher.register(new TestCommand("play", true, false));
        dispatcher.register(new TestCommand("paid", false, true));
    }

    @Test
    void refusesEachBadCallWithItsMessage() {
        // With no subcommand, the usage line is printed. Later calls use "shop", which reaches the
        // same dispatcher.
        server.console("ultimateshop");
        assertEquals("§3[UltimateShop] §fUsage: /ultimateshop <menu|dialogpack|open|play|paid>", lastConsoleMessage());
        server.console("ultimateshop nosuch");
        assertEquals("§3[UltimateShop] §cUnknown subcommand: nosuch.", lastConsoleMessage());
        server.console("shop play x");
        assertEquals("§3[UltimateShop] §cThis subcommand can only be used in game.", lastConsoleMessage());
        // Only the subcommand name is given, one fewer than the two arguments required.
        server.console("shop open");
        assertEquals("§3[UltimateShop] §cWrong number of arguments.", lastConsoleMessage());
        server.console("shop paid x");
        assertEquals("§3[UltimateShop] §cThis subcommand is only in the premium version.", lastConsoleMessage());

        Player player = TestServer.join(server, "Alex");
        // Alex lacks ultimateshop.open, so the refusal is sent to him and not to the console.
        server.console("as Alex shop open x");
        assertTrue(player.getMessages().contains("§3[UltimateShop] §cYou need the permission ultimateshop.open."));
        // Still empty, which shows that every refusal above happened before any execute method was
        // called.
        assertTrue(runs.isEmpty());

        player.setPermission("ultimateshop.play", true);
        // Alex now has the permission for play. The console call for open is allowed as well, and
        // the runs list keeps the order of the two calls.
        server.console("as Alex shop play x");
        server.console("shop open y");
        assertEquals(List.of("play x by Alex", "open y by console"), runs);
    }
}
