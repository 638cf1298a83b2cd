package cn.velvador.ultimateshop.objects;

import org.bukkit.entity.Player;

/**
 * The player a condition or action runs for.
 */
public class ObjectThingRun {

    private final Player player;

    public ObjectThingRun(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
