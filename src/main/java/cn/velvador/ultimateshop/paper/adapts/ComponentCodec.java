package cn.velvador.ultimateshop.paper.adapts;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Moves one item data component between an item and its config key.
 */
public interface ComponentCodec {

    /**
     * The config key the codec reads and writes, which also names it in the registry.
     */
    String getIdentifier();

    /**
     * Sets the component on the item from the section; args are placeholder pairs for texts.
     */
    void apply(ItemStack item, Player player, ConfigurationSection section, String... args);

    /**
     * Writes the item's component into the section, in the form apply reads.
     */
    void write(ItemStack item, ConfigurationSection section);
}
