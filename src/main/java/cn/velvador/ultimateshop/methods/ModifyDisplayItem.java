/*
 * Builds the lore shown for a product in a menu: the display item's own lore, then one config.yml
 * line each for buy price, sell price and player limit, each only when the product has it.
 * Placeholders are filled last for every line, and lines that end up empty are dropped, so a
 * menu.lore key set to an empty text hides its line.
 */
package cn.velvador.ultimateshop.methods;

import cn.velvador.ultimateshop.managers.CacheManager;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public final class ModifyDisplayItem {

    private ModifyDisplayItem() {
    }

    /**
     * The display item's lore, then config.yml's menu.lore lines for the product's buy and sell
     * prices at the amounts and its daily limit.
     */
    public static List<String> getModifiedLore(Player player, ObjectItem item, int buyAmount, int sellAmount,
                                               String presentation) {
        // A new list, since lines are added and removed below.
        List<String> lore = new ArrayList<>(item.getDisplayItemObject().getSection().getStringList("lore"));
        if (!item.getBuyPrice().empty) {
            lore.add(ConfigManager.configManager.getString("menu.lore.buy", "", "amount", String.valueOf(buyAmount),
                    "price", item.getBuyPrice().getDisplayName(buyAmount)));
        }
        if (!item.getRawSellPrice().empty) {
            lore.add(ConfigManager.configManager.getString("menu.lore.sell", "", "amount", String.valueOf(sellAmount),
                    "price", item.getRawSellPrice().getDisplayName(sellAmount)));
        }
        // A limit of -1, the default when limits.player is unset, shows no limit line; 0 and above
        // do.
        if (item.getPlayerLimit() >= 0) {
            lore.add(ConfigManager.configManager.getString("menu.lore.limit", "",
                    "times", String.valueOf(CacheManager.cacheManager.getObjectCache(player).getUseTimesCache(item).getBuyTimes()),
                    "limit", String.valueOf(item.getPlayerLimit())));
        }
        lore.replaceAll(line -> CommonUtil.modifyString(player, line));
        lore.removeIf(String::isEmpty);
        return lore;
    }
}
