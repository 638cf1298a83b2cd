// Stand-in for Paper's (Bukkit) DamageType; only its registry's keys and tags are used.
package org.bukkit.damage;

public interface DamageType {
}
