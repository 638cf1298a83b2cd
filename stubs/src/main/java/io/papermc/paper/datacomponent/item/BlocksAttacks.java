// Stand-in for Paper's BlocksAttacks item component (a plain value).
package io.papermc.paper.datacomponent.item;

import io.papermc.paper.registry.set.RegistryKeySet;
import net.kyori.adventure.key.Key;
import org.bukkit.damage.DamageType;

/**
 * Holds only these four fields. Paper's BlocksAttacks also carries damage reductions, an item
 * damage function and a disable sound, which this stub drops.
 */
public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, Key blockSound,
                            RegistryKeySet<DamageType> bypassedBy) {
    public static Builder blocksAttacks() {
        return new Builder();
    }

    public static final class Builder {
        private float blockDelaySeconds;
        private float disableCooldownScale = 1;
        private Key blockSound;
        private RegistryKeySet<DamageType> bypassedBy;

        public Builder blockDelaySeconds(float value) { blockDelaySeconds = value; return this; }
        public Builder disableCooldownScale(float value) { disableCooldownScale = value; return this; }
        public Builder blockSound(Key value) { blockSound = value; return this; }
        public Builder bypassedBy(RegistryKeySet<DamageType> value) { bypassedBy = value; return this; }

        public BlocksAttacks build() {
            return new BlocksAttacks(blockDelaySeconds, disableCooldownScale, blockSound, bypassedBy);
        }
    }
}
