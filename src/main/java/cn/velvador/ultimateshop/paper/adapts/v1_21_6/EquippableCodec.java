/*
 * Turns an "equippable" configuration subsection into Paper's equippable item component and back
 * again. apply needs a valid slot before it builds anything. It copies only the keys that are
 * present and then sets the finished component on the item. write records a component only when
 * the item overrides its default, saving the slot by enum name and keys as "namespace:name". Both
 * of these forms are accepted by apply again, so a written section reads back into the same
 * component.
 */
package cn.velvador.ultimateshop.paper.adapts.v1_21_6;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;
import cn.velvador.ultimateshop.utils.CommonUtil;

import com.google.common.base.Enums;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.Equippable;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Reads and writes the "equippable" section: the equipment slot and the component's plain fields.
 */
public class EquippableCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        // Both the registry key and the name of the subsection this codec reads and writes.
        return "equippable";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        // Null when the key is absent or does not hold a section, and in that case the item is
        // left unchanged.
        ConfigurationSection section = component.getConfigurationSection("equippable");
        if (section == null) {
            return;
        }
        // The slot is required; a missing or unknown slot name sets nothing.
        EquipmentSlot slot = Enums.getIfPresent(EquipmentSlot.class,
                section.getString("slot", "").toUpperCase(Locale.ENGLISH)).orNull();
        // For example, "head" is upper-cased to HEAD and found, while "helmet" has no matching
        // constant and nothing is set.
        if (slot == null) {
            return;
        }
        Equippable.Builder builder = Equippable.equippable(slot);
        // Each field is set only when its key is present, so absent keys keep the builder's
        // defaults.
        if (section.contains("equip-sound")) {
            // parseNamespacedKey lower-cases the text, so "Minecraft:Item.Armor.Equip_Iron" is
            // read as the same key as its lower-case form.
            builder.equipSound(CommonUtil.parseNamespacedKey(section.getString("equip-sound", "")));
        }
        if (section.contains("asset-id")) {
            builder.assetId(CommonUtil.parseNamespacedKey(section.getString("asset-id", "")));
        }
        if (section.contains("dispensable")) {
            // getBoolean gives false for a value that is present but not a boolean.
            builder.dispensable(section.getBoolean("dispensable"));
        }
        if (section.contains("swappable")) {
            builder.swappable(section.getBoolean("swappable"));
        }
        if (section.contains("damage-on-hurt")) {
            builder.damageOnHurt(section.getBoolean("damage-on-hurt"));
        }
        // Replaces any equippable component the item already has with the newly built one.
        item.setData(DataComponentTypes.EQUIPPABLE, builder.build());
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // A component that only comes from the item type's defaults is skipped, so items with no
        // custom equippable get no "equippable" section.
        if (!item.isDataOverridden(DataComponentTypes.EQUIPPABLE)) {
            return;
        }
        Equippable equippable = item.getData(DataComponentTypes.EQUIPPABLE);
        if (equippable == null) {
            return;
        }
        // createSection replaces anything already stored under "equippable" in the target.
        ConfigurationSection section = target.createSection("equippable");
        // name() is upper case, such as HEAD, and apply's toUpperCase accepts that as it is.
        section.set("slot", equippable.slot().name());
        if (equippable.equipSound() != null) {
            section.set("equip-sound", equippable.equipSound().asString());
        }
        if (equippable.assetId() != null) {
            section.set("asset-id", equippable.assetId().asString());
        }
        // The booleans are always written, even at default values, so reading the section back
        // sets every field explicitly.
        section.set("dispensable", equippable.dispensable());
        section.set("swappable", equippable.swappable());
        section.set("damage-on-hurt", equippable.damageOnHurt());
    }
}
