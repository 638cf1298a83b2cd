/*
 * Stores the villager food component as one integer under villager-food, which apply reads and
 * write fills back from the component's nutrition value.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_3;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.VillagerFood;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies {@link DataComponentTypes#VILLAGER_FOOD}, marking the item as villager food with the given
 * nutrition value.
 */
public class VillagerFoodCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "villager-food";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        // contains is checked first because getInt reads a missing key as 0, which would set food
        // with zero nutrition.
        if (!component.contains("villager-food")) {
            return;
        }
        // A value that is not a number still reads as 0 here, so the component is set with
        // nutrition 0.
        item.setData(DataComponentTypes.VILLAGER_FOOD, VillagerFood.villagerFood(component.getInt("villager-food")));
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // A nutrition value that comes only from the item type's defaults is skipped.
        if (!item.isDataOverridden(DataComponentTypes.VILLAGER_FOOD)) {
            return;
        }
        VillagerFood food = item.getData(DataComponentTypes.VILLAGER_FOOD);
        if (food != null) {
            target.set("villager-food", food.nutrition());
        }
    }
}
