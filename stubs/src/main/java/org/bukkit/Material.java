// Stand-in for Paper's (Bukkit) Material: a short list of real vanilla items and blocks.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_LOG, OAK_PLANKS, CHEST, BARRIER, WATER(false),
    DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, APPLE, BREAD, CARROT, WHEAT, PAPER, BOOK, ARROW,
    DIAMOND_SWORD, IRON_SWORD, SHIELD, DIAMOND_CHESTPLATE, ELYTRA, OAK_SIGN, DECORATED_POT, BRICK,
    LEGACY_STONE(false);

    private final boolean item;

    Material() {
        this(true);
    }

    Material(boolean item) {
        this.item = item;
    }

    public boolean isItem() { return item; }
    public boolean isLegacy() { return name().startsWith("LEGACY_"); }
    public boolean isAir() { return this == AIR; }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /**
     * "diamond", "DIAMOND" and "minecraft:diamond" all give DIAMOND; an unknown name gives null.
     */
    public static Material matchMaterial(String name) {
        String value = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(value) && !material.isLegacy()) {
                return material;
            }
        }
        return null;
    }
}
