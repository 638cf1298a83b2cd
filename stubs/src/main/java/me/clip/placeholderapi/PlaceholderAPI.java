// Stand-in for the PlaceholderAPI plugin: replaces %player_name% with the player's name.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return player == null || text == null ? text : text.replace("%player_name%", player.getName());
    }
}
