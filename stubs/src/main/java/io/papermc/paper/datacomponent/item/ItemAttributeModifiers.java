// Stand-in for Paper's ItemAttributeModifiers item component (a plain list of modifiers).
package io.papermc.paper.datacomponent.item;

import io.papermc.paper.datacomponent.item.attribute.AttributeModifierDisplay;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.EquipmentSlotGroup;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public record Entry(Attribute attribute, AttributeModifier modifier, EquipmentSlotGroup getGroup,
                        AttributeModifierDisplay display) {}

    public static Builder itemAttributes() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Entry> modifiers = new ArrayList<>();

        public Builder addModifier(Attribute attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            return addModifier(attribute, modifier, slot, AttributeModifierDisplay.reset());
        }

        public Builder addModifier(Attribute attribute, AttributeModifier modifier, EquipmentSlotGroup slot,
                                   AttributeModifierDisplay display) {
            modifiers.add(new Entry(attribute, modifier, slot, display));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(modifiers));
        }
    }
}
