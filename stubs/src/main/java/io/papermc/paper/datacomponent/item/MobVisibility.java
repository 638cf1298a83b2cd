// Stand-in for Paper's MobVisibility item component (a plain value).
package io.papermc.paper.datacomponent.item;

import io.papermc.paper.registry.set.RegistryKeySet;
import org.bukkit.entity.EntityType;

public record MobVisibility(RegistryKeySet<EntityType> targetingEntityTypes, float visibility) {
    public static MobVisibility mobVisibility(RegistryKeySet<EntityType> targetingEntityTypes, float visibility) {
        return new MobVisibility(targetingEntityTypes, visibility);
    }
}
