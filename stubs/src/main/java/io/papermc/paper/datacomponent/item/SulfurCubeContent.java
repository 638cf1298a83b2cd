// Stand-in for Paper's SulfurCubeContent item component (a plain value).
package io.papermc.paper.datacomponent.item;

import org.bukkit.inventory.ItemStack;

public record SulfurCubeContent(ItemStack absorbedItem) {
    public static SulfurCubeContent sulfurCubeContent(ItemStack absorbedItem) {
        return new SulfurCubeContent(absorbedItem);
    }
}
