// Stand-in for Paper's (Bukkit) ItemDisplay: a display of an item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {
    public enum ItemDisplayTransform { NONE, GUI, GROUND, FIXED }

    private ItemStack item = new ItemStack(Material.AIR);

    public ItemDisplay(Location location) {
        super(location);
    }

    public ItemStack getItemStack() { return item; }
    public void setItemStack(ItemStack item) { this.item = item; }
    /**
     * Ignored here; Paper changes how the item is rendered.
     */
    public void setItemDisplayTransform(ItemDisplayTransform transform) { }

    @Override
    public boolean isShown() {
        return !item.getType().isAir();
    }
}
