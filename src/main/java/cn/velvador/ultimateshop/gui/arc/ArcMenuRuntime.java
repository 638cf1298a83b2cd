/*
 * Connects the shop plugin to the ArcMenu service through one registered application. create()
 * returns a runtime only when the service offers application sessions, screen surfaces and pointer
 * events. open(Player, ...) picks a GUI subclass by menu kind and asks it to open.
 * open(ArcMenuGUI) parks a GUI in the pending map under the player's UUID and then asks ArcMenu to
 * launch the application. The session factory given at registration takes the parked GUI out of
 * that map and attaches it, so the map is the hand-off between launching and session creation.
 */
package cn.velvador.ultimateshop.gui.arc;

import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.managers.ErrorManager;
import cn.velvador.ultimateshop.managers.MenuStatusManager;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.menus.ObjectFavouriteMenu;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;
import cn.velvador.ultimateshop.objects.menus.ObjectSearchMenu;

import com.fentai.arcmenu.api.ArcMenuApi;
import com.fentai.arcmenu.api.ArcMenuApplicationHandle;
import com.fentai.arcmenu.api.ArcMenuApplicationOptions;
import com.fentai.arcmenu.api.ArcMenuApplicationSession;
import com.fentai.arcmenu.api.ArcMenuCanvas;
import com.fentai.arcmenu.api.ArcMenuCapability;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/** One shared ArcMenu application for the whole UltimateShop plugin. */
final class ArcMenuRuntime implements AutoCloseable {

    /**
     * The same id is used at registration and in openApplication, so the two must match.
     */
    private static final String APPLICATION = "ultimateshop:shop";

    private final ArcMenuApi api;
    private final ArcMenuApplicationHandle handle;
    /**
     * GUIs waiting for ArcMenu to create their session, at most one per player, because a second
     * put for the same UUID replaces the first.
     */
    private final Map<UUID, ArcMenuGUI> pending = new ConcurrentHashMap<>();

    /** ArcMenu's configured cursor depth ("mouse.cursor.z"), falling back to 5.0. */
    double cursorDepth() {
        Plugin arcmenu = Bukkit.getPluginManager().getPlugin("ArcMenu");
        // If no plugin named ArcMenu is loaded, or it is not a JavaPlugin, no config can be read
        // and 5.0 is used.
        double depth = arcmenu instanceof JavaPlugin plugin
                ? plugin.getConfig().getDouble("mouse.cursor.z", 5.0) : 5.0;
        // A configured NaN or infinite value also falls back to 5.0.
        return Double.isFinite(depth) ? depth : 5.0;
    }

    /** Returns {@code null} when the host/session API is unavailable or incompatible. */
    static ArcMenuRuntime create() {
        ArcMenuApi api = Bukkit.getServicesManager().load(ArcMenuApi.class);
        // All three capabilities are required, so a service lacking any one of them is treated as
        // incompatible.
        if (api == null
                || !api.capabilities().containsAll(Set.of(
                ArcMenuCapability.APPLICATION_SESSIONS,
                ArcMenuCapability.SCREEN_SURFACE,
                ArcMenuCapability.POINTER_EVENTS))) {
            return null;
        }
        return new ArcMenuRuntime(api);
    }

    private ArcMenuRuntime(ArcMenuApi api) {
        this.api = api;
        // The canvas defaults to 648 by 396 design pixels, and its scale comes from screen-scale
        // (default 1.5) through ArcMenuLayout. Mouse scrolling is captured and the canvas is not
        // inherited.
        this.handle = api.registerApplication(UltimateShop.instance, APPLICATION,
                ArcMenuApplicationOptions.builder()
                        .captureMouseScroll(true)
                        .inheritCanvas(false)
                        .canvas(new ArcMenuCanvas(
                                UltimateShop.instance.getConfig().getInt("menu.ui.layout.canvas.width", 648),
                                UltimateShop.instance.getConfig().getInt("menu.ui.layout.canvas.height", 396),
                                ArcMenuLayout.designPixelsPerBlock(UltimateShop.instance.getConfig().getDouble(
                                        "menu.ui.renderers.arcmenu.screen-scale", 1.5)),
                                3.0))
                        .build(),
                context -> {
                    // remove() rather than get(), so each parked GUI backs at most one session.
                    ArcMenuGUI gui = pending.remove(context.getPlayer().getUniqueId());
                    if (gui == null) {
                        // A launch with no parked GUI for this player is reported and closed at
                        // once, and an empty session is still returned to the factory.
                        ErrorManager.errorManager.sendErrorMessage("§cError: Open this application through UltimateShop");
                        context.close();
                        return new ArcMenuApplicationSession() {};
                    }
                    return gui.attach(context);
                });
    }

    /** Builds and opens an ArcMenu menu model; an invalid UI layout aborts the opening. */
    boolean open(Player player, ObjectMenu menu, ObjectShop shop, boolean bypass,
                 boolean reopen, boolean editing) {
        // canOpen fails when the player is in mid-air with no active ArcMenu GUI.
        if (!canOpen(player)) {
            return false;
        }
        try {
            ArcMenuGUI gui;
            // Search and favourite menus are checked before the shop test, so they keep their own
            // GUI even when a shop is passed.
            if (menu instanceof ObjectSearchMenu search) {
                gui = new ArcSearchGUI(player, search, bypass, this);
            } else if (menu instanceof ObjectFavouriteMenu favourite) {
                gui = new ArcFavouriteGUI(player, favourite, bypass, editing, this);
            } else if (shop != null) {
                gui = new ArcShopGUI(player, menu, shop, bypass, this);
            } else {
                gui = new ArcCommonGUI(player, menu, bypass, this);
            }
            return gui.tryOpen(reopen);
        } catch (IllegalArgumentException exception) {
            ErrorManager.errorManager.sendErrorMessage("§cError: Invalid UI layout in "
                    + menu.getName() + ": " + exception.getMessage());
            return false;
        }
    }

    /**
     * A player already browsing an active ArcMenu GUI may switch menus immediately;
     * otherwise the player has to be standing on the ground.
     */
    private boolean canOpen(Player player) {
        // An active ArcMenu GUI lets the player switch menus even while airborne.
        if (MenuStatusManager.menuStatusManager.getOpeningGUI(player) instanceof ArcMenuGUI gui
                && gui.isActive()) {
            return true;
        }
        return player.isOnGround();
    }

    boolean open(ArcMenuGUI gui) {
        UUID id = gui.getPlayer().getUniqueId();
        // The GUI must be parked before openApplication, because the session factory looks it up
        // by UUID.
        pending.put(id, gui);
        try {
            boolean opened = api.openApplication(gui.getPlayer(), APPLICATION, List.of());
            // If ArcMenu reports success but the GUI is still inactive, the player's view is
            // closed again, though true is still returned.
            if (opened && !gui.isActive()) {
                api.close(gui.getPlayer());
            }
            return opened;
        } finally {
            // The two-argument remove drops the entry only if it is still this GUI, so a different
            // GUI parked for the same player is left alone.
            pending.remove(id, gui);
        }
    }

    @Override
    public void close() {
        // The application is unregistered before pending GUIs are dropped.
        handle.unregister();
        pending.clear();
    }
}
