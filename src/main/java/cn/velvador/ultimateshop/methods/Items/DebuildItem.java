/*
 * Turns an ItemStack back into a config section as material, amount, name and lore text. The
 * component codec registry then writes its keys into the same section, so the result can be fed
 * back to BuildItem.
 */
package cn.velvador.ultimateshop.methods.Items;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodecRegistry;
import cn.velvador.ultimateshop.paper.utils.PaperTextUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class DebuildItem {

    private DebuildItem() {
    }

    /**
     * Writes the item into the section in the keys BuildItem reads, and returns the section.
     */
    public static ConfigurationSection debuildItem(ItemStack item, ConfigurationSection section) {
        section.set("material", item.getType().name());
        // Amount 1 is the default BuildItem reads, so it is left out and the section stays
        // shorter.
        if (item.getAmount() != 1) {
            section.set("amount", item.getAmount());
        }
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) {
            section.set("name", PaperTextUtil.changeToString(meta.displayName()));
        }
        if (meta.hasLore()) {
            section.set("lore", meta.lore().stream().map(PaperTextUtil::changeToString).toList());
        }
        ComponentCodecRegistry.componentCodecRegistry.write(item, section);
        return section;
    }
}
