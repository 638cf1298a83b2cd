package cn.velvador.ultimateshop.utils;

import cn.velvador.ultimateshop.paper.utils.PaperTextUtil;

import org.bukkit.inventory.ItemStack;

public final class ItemUtil {

    private ItemUtil() {
    }

    /**
     * The custom name as MiniMessage text, else the vanilla name as a <lang:...> tag.
     */
    public static String getItemName(ItemStack item) {
        return item.getItemMeta().hasDisplayName() ? PaperTextUtil.changeToString(item.getItemMeta().displayName())
                : "<lang:" + item.getType().translationKey() + ">";
    }
}
