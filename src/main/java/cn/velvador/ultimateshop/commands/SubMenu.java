/*
 * Implements "menu", which needs the ultimateshop.menu permission and 2 or 3 arguments. In game,
 * the target defaults to the sender. From the console, a player name is required. The target must
 * be online; if MenuStatusManager cannot open the id for them, the sender is told the menu is
 * unknown.
 */
package cn.velvador.ultimateshop.commands;

import cn.velvador.ultimateshop.managers.LanguageManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * menu <menu-or-shop> [player]: opens a menu, or a shop with its menu, for the player.
 */
public class SubMenu extends AbstractCommand {

    public SubMenu() {
        this.id = "menu";
        this.requiredPermission = "ultimateshop." + id;
        this.onlyInGame = false;
        this.premiumOnly = false;
        // "menu shop" gives 2 arguments and "menu shop Steve" gives 3.
        this.requiredArgLength = new Integer[]{2, 3};
    }

    @Override
    public void executeCommandInGame(String[] args, Player player) {
        open(player, args[1], args.length > 2 ? args[2] : player.getName());
    }

    @Override
    public void executeCommandInConsole(String[] args) {
        // The dispatcher also accepts 2 arguments from the console, so the missing player name is
        // caught here.
        if (args.length < 3) {
            LanguageManager.languageManager.sendStringText(null, "player-required");
            return;
        }
        open(null, args[1], args[2]);
    }

    private void open(Player sender, String id, String playerName) {
        // Only online players are found, so an offline name ends in the player-offline message.
        Player target = Bukkit.getPlayerExact(playerName);
        if (target == null) {
            LanguageManager.languageManager.sendStringText(sender, "player-offline", "player", playerName);
        } else if (!MenuStatusManager.menuStatusManager.openMenu(target, id)) {
            LanguageManager.languageManager.sendStringText(sender, "menu-unknown", "menu", id);
        }
    }
}
