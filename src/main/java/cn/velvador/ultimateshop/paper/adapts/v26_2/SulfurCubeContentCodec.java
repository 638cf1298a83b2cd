/*
 * Converts the sulfur cube content component between an item and a nested config block. apply
 * builds the absorbed item from that block and stores it on the item, and write turns the stored
 * absorbed item back into a fresh section. Both directions use the sulfur-cube-content key, and
 * the block uses the shared item builder's layout.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_2;

import cn.velvador.ultimateshop.methods.Items.BuildItem;
import cn.velvador.ultimateshop.methods.Items.DebuildItem;
import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.SulfurCubeContent;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Applies {@link DataComponentTypes#SULFUR_CUBE_CONTENT}, the item a sulfur cube absorbed, as a nested
 * item block under {@code sulfur-cube-content}.
 */
public class SulfurCubeContentCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "sulfur-cube-content";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection component, String... args) {
        // The value must be a section rather than a scalar; if there is no section, the item is
        // left unchanged.
        ConfigurationSection section = component.getConfigurationSection("sulfur-cube-content");
        if (section == null) {
            return;
        }
        // The nested block is built by the same item builder used elsewhere, with the player and
        // args passed through.
        ItemStack absorbed = BuildItem.buildItemStack(player, section, 1, args);
        item.setData(DataComponentTypes.SULFUR_CUBE_CONTENT, SulfurCubeContent.sulfurCubeContent(absorbed));
    }

    @Override
    public void write(ItemStack item, ConfigurationSection target) {
        // Only a component set on this stack is written; a value that comes only from the item
        // type's defaults is skipped.
        if (!item.isDataOverridden(DataComponentTypes.SULFUR_CUBE_CONTENT)) {
            return;
        }
        SulfurCubeContent content = item.getData(DataComponentTypes.SULFUR_CUBE_CONTENT);
        if (content == null) {
            return;
        }
        // Each call serializes into a new empty MemoryConfiguration, so nothing from an earlier
        // item carries over.
        target.set("sulfur-cube-content",
                DebuildItem.debuildItem(content.absorbedItem(), new MemoryConfiguration()));
    }
}
