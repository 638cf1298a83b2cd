/*
 * Toggles the valueless waxed marker from a boolean waxed key, and writes true back only when the
 * marker is present.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_3;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;

import io.papermc.paper.datacomponent.DataComponentTypes;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies {@link DataComponentTypes#WAXED}, the empty marker component for waxed items.
 */
public class WaxedCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "waxed";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        // Only true adds the marker; false or a missing key leaves the item as it is and does not
        // remove a marker already there.
        if (component.getBoolean("waxed", false)) {
            item.setData(DataComponentTypes.WAXED);
        }
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // Both checks are needed: an override can also mean the component was removed, and then
        // hasData is false and nothing is written.
        if (item.isDataOverridden(DataComponentTypes.WAXED) && item.hasData(DataComponentTypes.WAXED)) {
            target.set("waxed", true);
        }
    }
}
