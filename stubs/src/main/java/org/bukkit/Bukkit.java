// Stand-in for Paper's (Bukkit) Bukkit: the server's managers, console and players, set up by the
// stand-in server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final ConsoleCommandSender console = new ConsoleCommandSender();
    private static final Map<String, Player> players = new LinkedHashMap<>();
    private static PluginManager pluginManager = new PluginManager();
    private static ServicesManager servicesManager = new ServicesManager();
    private static BukkitScheduler scheduler;

    private Bukkit() {
    }

    /**
     * A fresh server state: new managers, a new main thread, no players.
     */
    public static synchronized void reset() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
        pluginManager = new PluginManager();
        servicesManager = new ServicesManager();
        scheduler = new BukkitScheduler();
        players.clear();
    }

    public static ConsoleCommandSender getConsoleSender() { return console; }
    public static PluginManager getPluginManager() { return pluginManager; }
    public static ServicesManager getServicesManager() { return servicesManager; }
    public static BukkitScheduler getScheduler() { return scheduler; }
    public static boolean isPrimaryThread() { return scheduler.isPrimaryThread(); }

    /**
     * The Minecraft version, from the system property "minecraft.version" (default 26.3).
     */
    public static String getMinecraftVersion() {
        // Paper reports the running server's version, whereas here it comes from a system
        // property.
        return System.getProperty("minecraft.version", "26.3");
    }

    public static synchronized void addPlayer(Player player) {
        players.put(player.getName().toLowerCase(), player);
    }

    public static synchronized void removePlayer(Player player) {
        players.remove(player.getName().toLowerCase());
    }

    public static synchronized Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    /**
     * Bukkit falls back to a player whose name starts with the given text. This stub matches only
     * the full name, ignoring case.
     */
    public static Player getPlayer(String name) {
        return getPlayerExact(name);
    }

    public static synchronized Player getPlayer(UUID uniqueId) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uniqueId)).findFirst().orElse(null);
    }

    public static synchronized Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }
}
