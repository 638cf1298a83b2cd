// Stand-in for Paper's (Bukkit) Attribute: a few real vanilla attributes, named by key.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public record Attribute(NamespacedKey getKey) {
    public static final Attribute ATTACK_DAMAGE = new Attribute(NamespacedKey.minecraft("attack_damage"));
    public static final Attribute ATTACK_SPEED = new Attribute(NamespacedKey.minecraft("attack_speed"));
    public static final Attribute ARMOR = new Attribute(NamespacedKey.minecraft("armor"));
    public static final Attribute MAX_HEALTH = new Attribute(NamespacedKey.minecraft("max_health"));
    public static final Attribute MOVEMENT_SPEED = new Attribute(NamespacedKey.minecraft("movement_speed"));
}
