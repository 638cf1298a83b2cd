// Stand-in for Paper's (Bukkit) ItemMeta: an item's custom name and lore.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

/**
 * Holds only a name and lore, while Paper's ItemMeta is an interface whose implementations also
 * carry enchantments, flags and persistent data.
 */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;

    public Component displayName() { return displayName; }
    public void displayName(Component displayName) { this.displayName = displayName; }
    public boolean hasDisplayName() { return displayName != null; }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
    public boolean hasLore() { return lore != null; }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore);
    }
}
