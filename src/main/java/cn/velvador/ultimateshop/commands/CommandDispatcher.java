/*
 * Routes /ultimateshop subcommands. register keys each command by its id. onCommand looks up the
 * lowercased first argument, applies the command's checks in a fixed order and stops at the first
 * refusal with a language message. A command that passes every check runs in its in-game or
 * console form depending on the sender. Every path returns true, so Bukkit never prints the
 * plugin.yml usage text.
 */
package cn.velvador.ultimateshop.commands;

import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.managers.LanguageManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs /ultimateshop <subcommand> after the subcommand's checks, each refusal a language message.
 */
public class CommandDispatcher implements CommandExecutor {

    /**
     * A LinkedHashMap keeps registration order, which is also the order of the names joined with
     * "|" in the usage message.
     */
    private final Map<String, AbstractCommand> commands = new LinkedHashMap<>();

    public void register(AbstractCommand command) {
        // Registering a second command with the same id replaces the first.
        commands.put(command.id, command);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any sender that is not a player, such as the console, gives null here, and messages are
        // then sent with a null recipient.
        Player player = sender instanceof Player p ? p : null;
        if (args.length == 0) {
            LanguageManager.languageManager.sendStringText(player, "command-usage",
                    "commands", String.join("|", commands.keySet()));
            return true;
        }
        // Lowercased with Locale.ROOT, so "MENU" finds the command registered as "menu".
        AbstractCommand subCommand = commands.get(args[0].toLowerCase(Locale.ROOT));
        if (subCommand == null) {
            LanguageManager.languageManager.sendStringText(player, "unknown-command", "command", args[0]);
        } else if (subCommand.premiumOnly && UltimateShop.freeVersion) {
            LanguageManager.languageManager.sendStringText(player, "premium-only");
        } else if (subCommand.requiredPermission != null && !sender.hasPermission(subCommand.requiredPermission)) {
            LanguageManager.languageManager.sendStringText(player, "no-permission",
                    "permission", subCommand.requiredPermission);
        } else if (subCommand.onlyInGame && player == null) {
            LanguageManager.languageManager.sendStringText(null, "in-game-only");
        } else if (!Arrays.asList(subCommand.requiredArgLength).contains(args.length)) {
            LanguageManager.languageManager.sendStringText(player, "wrong-argument");
        } else if (player != null) {
            subCommand.executeCommandInGame(args, player);
        } else {
            subCommand.executeCommandInConsole(args);
        }
        return true;
    }
}
