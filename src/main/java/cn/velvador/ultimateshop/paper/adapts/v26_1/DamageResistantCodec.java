/*
 * Converts the damage-resistant item data component to and from a "damage-resistant" value, which
 * is either one damage type tag string or a list of damage type keys. apply builds the matching
 * key set and replaces the item's component. write saves it back only when the component differs
 * from the item default and the CommonUtil year-version check passes.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_1;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;
import cn.velvador.ultimateshop.utils.CommonUtil;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.DamageResistant;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.TypedKey;
import io.papermc.paper.registry.set.RegistryKeySet;
import io.papermc.paper.registry.set.RegistrySet;
import io.papermc.paper.registry.tag.Tag;
import io.papermc.paper.registry.tag.TagKey;

import java.util.List;

import net.kyori.adventure.key.Key;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DamageResistantCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "damage-resistant";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection section, String... args) {
        String damageResistant = section.isString("damage-resistant") ? section.getString("damage-resistant") : null;
        // The tag string is used only when the version check passes. Otherwise the list branch is
        // tried, and that branch has no version check, so a string that fails the check sets
        // nothing.
        if (damageResistant != null && CommonUtil.getYearVersion(26, 0, 0)) {
            TagKey<DamageType> damageTypeTag = TagKey.create(RegistryKey.DAMAGE_TYPE, damageResistant);
            RegistryKeySet<DamageType> damageTypes = RegistryAccess.registryAccess()
                    .getRegistry(RegistryKey.DAMAGE_TYPE)
                    .getTag(damageTypeTag);
            item.setData(DataComponentTypes.DAMAGE_RESISTANT, DamageResistant.damageResistant(damageTypes));
        } else if (section.isList("damage-resistant")) {
            List<TypedKey<DamageType>> damageTypes = section.getStringList("damage-resistant").stream()
                    .map(key -> TypedKey.create(RegistryKey.DAMAGE_TYPE, key))
                    .toList();
            item.setData(DataComponentTypes.DAMAGE_RESISTANT,
                    DamageResistant.damageResistant(RegistrySet.keySet(RegistryKey.DAMAGE_TYPE, damageTypes)));
        }
    }

    @Override
    public void write(ItemStack item, ConfigurationSection section) {
        // Both conditions must hold; a default component or a failed version check writes nothing.
        if (!item.isDataOverridden(DataComponentTypes.DAMAGE_RESISTANT) || !CommonUtil.getYearVersion(26, 0, 0)) {
            return;
        }
        DamageResistant resistant = item.getData(DataComponentTypes.DAMAGE_RESISTANT);
        if (resistant == null) {
            return;
        }
        section.set("damage-resistant", serializeDamageTypes(resistant.types()));
    }

    /**
     * Tags serialise to a single key string and other sets to a list of key strings, which are the
     * two shapes apply accepts.
     */
    private static Object serializeDamageTypes(RegistryKeySet<DamageType> damageTypes) {
        if (damageTypes instanceof Tag<?> tag) {
            return tag.tagKey().key().asString();
        }
        return damageTypes.values().stream()
                .map(Key::asString)
                .toList();
    }
}
