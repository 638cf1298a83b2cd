// Stand-in for Paper's (Bukkit) ItemStack: a material, an amount, its meta and the data components
// set on it (components an item type has by default are not modelled).
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private static final Object REMOVED = new Object();
    private static final Object FLAG = new Object();

    private Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();
    private Map<DataComponentType, Object> patch = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /**
     * Always 64 in this stub, whatever the material or components; in Paper it depends on the
     * item, for example 1 for tools and 16 for ender pearls.
     */
    public int getMaxStackSize() { return 64; }
    /**
     * Never null here, even for air, for which Bukkit gives null.
     */
    public ItemMeta getItemMeta() { return meta.clone(); }
    public boolean hasItemMeta() { return !meta.equals(new ItemMeta()); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? new ItemMeta() : meta.clone(); return true; }

    public <T> void setData(DataComponentType.Valued<T> type, T value) { patch.put(type, value); }
    public void setData(DataComponentType.NonValued type) { patch.put(type, FLAG); }
    public void unsetData(DataComponentType type) { patch.put(type, REMOVED); }
    public void resetData(DataComponentType type) { patch.remove(type); }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> type) {
        Object value = patch.get(type);
        return value == REMOVED ? null : (T) value;
    }

    public boolean hasData(DataComponentType type) {
        return patch.containsKey(type) && patch.get(type) != REMOVED;
    }

    public boolean isDataOverridden(DataComponentType type) {
        return patch.containsKey(type);
    }

    /**
     * The same item apart from the amount.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta.equals(other.meta) && patch.equals(other.patch);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta.clone();
            copy.patch = new HashMap<>(patch);
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack item && amount == item.amount && isSimilar(item);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta, patch);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + ", " + meta.displayName() + ", " + patch + "}";
    }
}
