package cn.velvador.ultimateshop.api;

import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.methods.ModifyDisplayItem;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public final class ShopHelper {

    private ShopHelper() {
    }

    /**
     * The lines that describe a product for the amounts: its lore, prices and limit.
     */
    public static List<String> getProductInfoContent(Player player, ObjectItem item, int buyAmount, int sellAmount,
                                                     String presentation) {
        return ModifyDisplayItem.getModifiedLore(player, item, buyAmount, sellAmount, presentation);
    }

    /**
     * The products of every shop the player may see whose normalized name or id contains the
     * normalized keyword.
     */
    public static List<ObjectItem> getTargetItems(String keyword, Player player) {
        String normalized = TextUtil.normalizeText(keyword);
        List<ObjectItem> result = new ArrayList<>();
        for (ObjectShop shop : ConfigManager.configManager.getShops()) {
            for (ObjectItem item : shop.getProductListNotHidden(player)) {
                if (TextUtil.normalizeText(item.getDisplayName(player)).contains(normalized)
                        || TextUtil.normalizeText(item.getProduct()).contains(normalized)) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
