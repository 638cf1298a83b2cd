package cn.velvador.ultimateshop.paper.utils;

import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item methods as Paper provides them.
 */
public class PaperMethodUtil {

    /**
     * The lore as MiniMessage lines, or null without lore.
     */
    public List<String> getItemLore(ItemMeta meta) {
        return meta.hasLore() ? meta.lore().stream().map(PaperTextUtil::changeToString).toList() : null;
    }
}
