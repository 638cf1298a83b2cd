/*
 * Subcommand that regenerates the dialog resource pack through DialogPackManager, optionally with
 * a numeric resource format. Both the player and console entry points go through generate, which
 * checks the format range and sends every error to the error log and, for a player, to chat as
 * well.
 */
package cn.velvador.ultimateshop.commands;

import cn.velvador.ultimateshop.managers.DialogPackManager;
import cn.velvador.ultimateshop.managers.ErrorManager;
import cn.velvador.ultimateshop.utils.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SubDialogPack extends AbstractCommand {

    public SubDialogPack() {
        this.id = "dialogpack";
        this.requiredPermission = "ultimateshop." + id;
        this.onlyInGame = false;
        this.premiumOnly = true;
        // Accepts one or two arguments; only args[1], when present, is read, as the format.
        this.requiredArgLength = new Integer[]{1, 2};
    }

    @Override
    public void executeCommandInGame(String[] args, Player player) {
        generate(args, player);
    }

    @Override
    public void executeCommandInConsole(String[] args) {
        generate(args, Bukkit.getConsoleSender());
    }

    private void generate(String[] args, CommandSender sender) {
        try {
            // A missing format passes null on to regenerate; a non-numeric one makes
            // Integer.valueOf throw NumberFormatException, a subclass of IllegalArgumentException,
            // so the catch below reports it.
            Integer format = args.length > 1 ? Integer.valueOf(args[1]) : null;
            // Both ends are inclusive, so 69 and 10000 are accepted while 68 is rejected before
            // any regeneration starts.
            if (format != null && (format < 69 || format > 10000)) {
                String message = "\u00a7cError: Resource format must be in 69..10000";
                ErrorManager.errorManager.sendErrorMessage(message);
                if (sender instanceof Player player) {
                    TextUtil.sendMessage(player, TextUtil.pluginPrefix() + " " + message);
                }
                return;
            }
            DialogPackManager.dialogPackManager.regenerate(sender, format);
        } catch (IllegalArgumentException exception) {
            String message = "\u00a7cError: " + exception.getMessage();
            ErrorManager.errorManager.sendErrorMessage(message);
            if (sender instanceof Player player) {
                TextUtil.sendMessage(player, TextUtil.pluginPrefix() + " " + message);
            }
        }
    }
}
