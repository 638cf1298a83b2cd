package cn.velvador.ultimateshop.objects.menus;

import org.bukkit.entity.Player;

/**
 * The player a menu is built for and the renderer that draws it (null when none).
 */
public record MenuSender(Player player, String renderer) {

    public static MenuSender of(Player player, String renderer) {
        return new MenuSender(player, renderer);
    }
}
