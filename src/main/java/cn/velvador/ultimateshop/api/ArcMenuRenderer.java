/*
 * Contract for a pluggable menu renderer: handles reports whether an implementation takes a menu
 * for a player, open shows a menu with an optional shop, and openInfo shows one item's details,
 * each returning a boolean.
 */
package cn.velvador.ultimateshop.api;

import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public interface ArcMenuRenderer {

    boolean handles(ObjectMenu menu, Player player);

    boolean open(Player player, ObjectMenu menu, @Nullable ObjectShop shop, boolean openSubMenu,
                 boolean fromArgument, boolean forceNoOptimize);

    boolean openInfo(Player player, ObjectItem item);
}
