// Stand-in for Paper's (Bukkit) Material: a short list of real vanilla items and blocks.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false, true), STONE(true, true), DIRT(true, true), GRASS_BLOCK(true, true), COBBLESTONE(true, true),
    OAK_LOG(true, true), OAK_PLANKS(true, true), CHEST(true, true), BARRIER(true, true), WATER(false, true),
    DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, APPLE, BREAD, CARROT, WHEAT, PAPER, BOOK, ARROW,
    DIAMOND_SWORD, IRON_SWORD, SHIELD, DIAMOND_CHESTPLATE, ELYTRA, OAK_SIGN(true, true), DECORATED_POT(true, true),
    BRICK, LEGACY_STONE(false, false);

    private final boolean item;
    private final boolean block;

    Material() {
        this(true, false);
    }

    Material(boolean item, boolean block) {
        this.item = item;
        this.block = block;
    }

    public boolean isItem() { return item; }
    public boolean isBlock() { return block; }

    /**
     * The vanilla name's translation key, such as "block.minecraft.stone" or "item.minecraft.apple".
     */
    public String translationKey() {
        return (block ? "block." : "item.") + getKey().getNamespace() + "." + getKey().getKey();
    }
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
