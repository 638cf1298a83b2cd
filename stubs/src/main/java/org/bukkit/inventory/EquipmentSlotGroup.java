// Stand-in for Paper's (Bukkit) EquipmentSlotGroup: named groups of slots.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class EquipmentSlotGroup {
    private static final Map<String, EquipmentSlotGroup> GROUPS = new LinkedHashMap<>();
    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any");
    public static final EquipmentSlotGroup MAINHAND = new EquipmentSlotGroup("mainhand");
    public static final EquipmentSlotGroup OFFHAND = new EquipmentSlotGroup("offhand");
    public static final EquipmentSlotGroup HAND = new EquipmentSlotGroup("hand");
    public static final EquipmentSlotGroup FEET = new EquipmentSlotGroup("feet");
    public static final EquipmentSlotGroup LEGS = new EquipmentSlotGroup("legs");
    public static final EquipmentSlotGroup CHEST = new EquipmentSlotGroup("chest");
    public static final EquipmentSlotGroup HEAD = new EquipmentSlotGroup("head");
    public static final EquipmentSlotGroup ARMOR = new EquipmentSlotGroup("armor");
    public static final EquipmentSlotGroup BODY = new EquipmentSlotGroup("body");

    /**
     * Each group here is only a name; Bukkit's groups also test which EquipmentSlot they hold and
     * give an example slot.
     */
    private final String name;

    private EquipmentSlotGroup(String name) {
        this.name = name;
        GROUPS.put(name, this);
    }

    public static EquipmentSlotGroup getByName(String name) {
        return GROUPS.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return name;
    }
}
