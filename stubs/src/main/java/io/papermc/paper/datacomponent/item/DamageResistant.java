// Stand-in for Paper's DamageResistant item component (a plain value).
package io.papermc.paper.datacomponent.item;

import io.papermc.paper.registry.set.RegistryKeySet;
import org.bukkit.damage.DamageType;

public record DamageResistant(RegistryKeySet<DamageType> types) {
    public static DamageResistant damageResistant(RegistryKeySet<DamageType> types) {
        return new DamageResistant(types);
    }
}
