// Stand-in for Paper's (Bukkit) AttributeModifier (a plain value).
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public record AttributeModifier(NamespacedKey getKey, double getAmount, Operation getOperation,
                                EquipmentSlotGroup getSlotGroup) {
    public enum Operation {
        ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }
}
