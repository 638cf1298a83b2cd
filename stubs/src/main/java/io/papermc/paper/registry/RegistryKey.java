// Stand-in for Paper's RegistryKey: names a registry.
package io.papermc.paper.registry;

import io.papermc.paper.block.pot.PotPatternType;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.EntityType;

/**
 * Only three registry keys exist here, whereas Paper defines one for each registry.
 */
public record RegistryKey<T>(String name) {
    public static final RegistryKey<DamageType> DAMAGE_TYPE = new RegistryKey<>("damage_type");
    public static final RegistryKey<EntityType> ENTITY_TYPE = new RegistryKey<>("entity_type");
    public static final RegistryKey<PotPatternType> DECORATED_POT_PATTERN = new RegistryKey<>("decorated_pot_pattern");
}
