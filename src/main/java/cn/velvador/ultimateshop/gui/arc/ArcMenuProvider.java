package cn.velvador.ultimateshop.gui.arc;

import cn.velvador.ultimateshop.api.ArcMenuRenderer;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * The ArcMenu renderer of the plugin, drawing menus through one ArcMenuRuntime.
 */
public final class ArcMenuProvider implements ArcMenuRenderer, AutoCloseable {

    private final ArcMenuRuntime runtime;

    private ArcMenuProvider(ArcMenuRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * Null when ArcMenu lacks a capability the renderer needs.
     */
    public static ArcMenuProvider create() {
        ArcMenuRuntime runtime = ArcMenuRuntime.create();
        return runtime == null ? null : new ArcMenuProvider(runtime);
    }

    /**
     * ArcMenu is enabled, the menu has a ui section, and its ui.renderers.arcmenu.enabled (else
     * config.yml's menu.ui.renderers.arcmenu.enabled) is on.
     */
    @Override
    public boolean handles(ObjectMenu menu, Player player) {
        return menu != null && Bukkit.getPluginManager().isPluginEnabled("ArcMenu")
                && menu.supportsGraphicalRenderer("arcmenu")
                && menu.getConfig().getBoolean("ui.renderers.arcmenu.enabled",
                ConfigManager.configManager.getBoolean("menu.ui.renderers.arcmenu.enabled"));
    }

    /**
     * openSubMenu opens without the reopen cooldown and fromArgument without the menu's
     * condition; ArcMenu draws every menu alike, so forceNoOptimize changes nothing.
     */
    @Override
    public boolean open(Player player, ObjectMenu menu, @Nullable ObjectShop shop, boolean openSubMenu,
                        boolean fromArgument, boolean forceNoOptimize) {
        return runtime.open(player, menu, shop, fromArgument, openSubMenu, false);
    }

    /**
     * Shows the product's details in the player's open ArcMenu GUI, else opens its shop with them.
     */
    @Override
    public boolean openInfo(Player player, ObjectItem item) {
        ArcCommonGUI gui = activeGUI(player);
        if (gui == null) {
            ObjectShop shop = item.getShopObject();
            if (shop.getShopMenuObject() == null || !runtime.open(player, shop.getShopMenuObject(), shop, false, false, false)) {
                return false;
            }
            gui = activeGUI(player);
        }
        if (gui == null) {
            return false;
        }
        gui.openInfo(item);
        return true;
    }

    private static ArcCommonGUI activeGUI(Player player) {
        return MenuStatusManager.menuStatusManager.getOpeningGUI(player) instanceof ArcCommonGUI gui && gui.isActive() ? gui : null;
    }

    @Override
    public void close() {
        runtime.close();
    }
}
