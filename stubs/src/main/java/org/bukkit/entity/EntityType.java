// Stand-in for Paper's (Bukkit) EntityType: a few real vanilla entity types.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, CREEPER, ITEM_DISPLAY, TEXT_DISPLAY
}
