// Stand-in for Paper's Equippable item component (a plain value).
package io.papermc.paper.datacomponent.item;

import net.kyori.adventure.key.Key;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Keeps only these six fields. Paper's Equippable also has a camera overlay, allowed entities and
 * equip-on-interact, which this stub leaves out.
 */
public record Equippable(EquipmentSlot slot, Key equipSound, Key assetId, boolean dispensable, boolean swappable,
                         boolean damageOnHurt) {
    public static Builder equippable(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static final class Builder {
        private final EquipmentSlot slot;
        private Key equipSound = Key.key("item.armor.equip_generic");
        private Key assetId;
        private boolean dispensable = true;
        private boolean swappable = true;
        private boolean damageOnHurt = true;

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder equipSound(Key value) { equipSound = value; return this; }
        public Builder assetId(Key value) { assetId = value; return this; }
        public Builder dispensable(boolean value) { dispensable = value; return this; }
        public Builder swappable(boolean value) { swappable = value; return this; }
        public Builder damageOnHurt(boolean value) { damageOnHurt = value; return this; }

        public Equippable build() {
            return new Equippable(slot, equipSound, assetId, dispensable, swappable, damageOnHurt);
        }
    }
}
