/*
 * Reads and writes the blocks-attacks item data component through a "blocks-attacks" configuration
 * section. apply starts from the builder's defaults, overrides only the keys present, and sets the
 * component whenever the section exists. write mirrors the fields back into a freshly created
 * section. The bypassed-by damage types, given as one tag string or a list of damage type keys,
 * are handled in both directions only when the CommonUtil year-version check passes.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_1;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;
import cn.velvador.ultimateshop.utils.CommonUtil;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.BlocksAttacks;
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

public class BlocksAttacksCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "blocks-attacks";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection section, String... args) {
        ConfigurationSection blocksAttacksKey = section.getConfigurationSection("blocks-attacks");
        // A missing or non-section value leaves the item unchanged.
        if (blocksAttacksKey == null) {
            return;
        }

        BlocksAttacks.Builder builder = BlocksAttacks.blocksAttacks();
        // Numbers are read as doubles and narrowed to float for the builder.
        if (blocksAttacksKey.contains("block-delay-seconds")) {
            builder.blockDelaySeconds((float) blocksAttacksKey.getDouble("block-delay-seconds"));
        }
        if (blocksAttacksKey.contains("disable-cooldown-scale")) {
            builder.disableCooldownScale((float) blocksAttacksKey.getDouble("disable-cooldown-scale"));
        }
        if (blocksAttacksKey.contains("block-sound")) {
            builder.blockSound(CommonUtil.parseNamespacedKey(blocksAttacksKey.getString("block-sound", "")));
        }
        if (blocksAttacksKey.contains("bypassed-by") && CommonUtil.getYearVersion(26, 0, 0)) {
            // A string is treated as a damage type tag and resolved through the live damage type
            // registry, while a list becomes an explicit key set. These are the two shapes
            // serializeDamageTypes produces; any other shape leaves bypass unset.
            String bypassedBy = blocksAttacksKey.isString("bypassed-by") ? blocksAttacksKey.getString("bypassed-by") : null;
            if (bypassedBy != null) {
                TagKey<DamageType> damageTypeTag = TagKey.create(RegistryKey.DAMAGE_TYPE, bypassedBy);
                builder.bypassedBy(RegistryAccess.registryAccess().getRegistry(RegistryKey.DAMAGE_TYPE).getTag(damageTypeTag));
            } else if (blocksAttacksKey.isList("bypassed-by")) {
                List<TypedKey<DamageType>> damageTypes = blocksAttacksKey.getStringList("bypassed-by").stream()
                        .map(key -> TypedKey.create(RegistryKey.DAMAGE_TYPE, key))
                        .toList();
                builder.bypassedBy(RegistrySet.keySet(RegistryKey.DAMAGE_TYPE, damageTypes));
            }
        }
        // The component is set even when no keys were present, which gives the item a component
        // with all builder defaults.
        item.setData(DataComponentTypes.BLOCKS_ATTACKS, builder.build());
    }

    @Override
    public void write(ItemStack item, ConfigurationSection section) {
        if (!item.isDataOverridden(DataComponentTypes.BLOCKS_ATTACKS)) {
            return;
        }
        BlocksAttacks blocks = item.getData(DataComponentTypes.BLOCKS_ATTACKS);
        if (blocks == null) {
            return;
        }

        // createSection replaces whatever was previously stored under blocks-attacks.
        ConfigurationSection blocksSection = section.createSection("blocks-attacks");
        blocksSection.set("block-delay-seconds", blocks.blockDelaySeconds());
        blocksSection.set("disable-cooldown-scale", blocks.disableCooldownScale());
        if (blocks.blockSound() != null) {
            blocksSection.set("block-sound", blocks.blockSound().asString());
        }
        if (blocks.bypassedBy() != null && CommonUtil.getYearVersion(26, 0, 0)) {
            blocksSection.set("bypassed-by", serializeDamageTypes(blocks.bypassedBy()));
        }
    }

    /**
     * A tag collapses to its tag key string, matching apply's string branch. Any other set becomes
     * a list of damage type key strings, matching the list branch.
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
