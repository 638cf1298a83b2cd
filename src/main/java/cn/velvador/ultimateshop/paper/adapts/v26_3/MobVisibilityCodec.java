/*
 * Reads and writes the mob visibility component as a block holding a list of entity type keys and
 * a visibility number. apply turns each string into a typed entity type key. It returns without
 * setting anything when the list is empty or the number is out of range, and otherwise stores a
 * key set along with the value. write lists the keys as strings and copies the number back.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_3;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;
import cn.velvador.ultimateshop.utils.CommonUtil;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.MobVisibility;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.TypedKey;
import io.papermc.paper.registry.set.RegistrySet;

import java.util.List;

import net.kyori.adventure.key.Key;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies {@link DataComponentTypes#MOB_VISIBILITY}, controlling how visible the item holder is to the
 * listed entity types.
 */
public class MobVisibilityCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "mob-visibility";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        ConfigurationSection section = component.getConfigurationSection("mob-visibility");
        if (section == null) {
            return;
        }
        // Entries are only turned into typed keys in the entity type registry; they are not
        // checked against that registry here.
        List<TypedKey<EntityType>> entityTypes = section.getStringList("entities").stream()
                .map(CommonUtil::parseNamespacedKey)
                .map(key -> TypedKey.<EntityType>create(RegistryKey.ENTITY_TYPE, key))
                .toList();
        // An empty or missing entities list means no component is set, even if visibility is
        // given.
        if (entityTypes.isEmpty()) {
            return;
        }
        // A missing visibility defaults to 1.0.
        float visibility = (float) section.getDouble("visibility", 1.0D);
        // The range is 0 to 10 inclusive: 0 and 10 are accepted, while 10.5 or -0.1 leaves the
        // item without the component and reports nothing.
        if (visibility < 0F || visibility > 10F) {
            return;
        }
        item.setData(DataComponentTypes.MOB_VISIBILITY,
                MobVisibility.mobVisibility(RegistrySet.keySet(RegistryKey.ENTITY_TYPE, entityTypes), visibility));
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // Values that come only from the item type's defaults are skipped.
        if (!item.isDataOverridden(DataComponentTypes.MOB_VISIBILITY)) {
            return;
        }
        MobVisibility visibility = item.getData(DataComponentTypes.MOB_VISIBILITY);
        if (visibility == null) {
            return;
        }
        ConfigurationSection section = target.createSection("mob-visibility");
        // Each key is written in namespace:value form through asString.
        section.set("entities", visibility.targetingEntityTypes().values().stream().map(Key::asString).toList());
        section.set("visibility", visibility.visibility());
    }
}
