/*
 * Renders a shop's product menu. Before the common preparation runs, it refreshes the player's and
 * the server's use-times caches for every visible product. It then sets the title, filling in shop
 * placeholders.
 */
package cn.velvador.ultimateshop.gui.arc;

import cn.velvador.ultimateshop.managers.CacheManager;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.caches.ObjectCache;
import cn.velvador.ultimateshop.objects.caches.ObjectUseTimesCache;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;

import org.bukkit.entity.Player;

final class ArcShopGUI extends ArcCommonGUI {

    private final ObjectShop shop;

    ArcShopGUI(Player player, ObjectMenu menu, ObjectShop shop, boolean bypass,
               ArcMenuRuntime runtime) {
        super(player, menu, bypass, runtime);
        this.shop = shop;
    }

    @Override
    protected void prepareMenu() {
        ObjectCache playerCache = CacheManager.cacheManager.getObjectCache(player);
        ObjectCache serverCache = CacheManager.cacheManager.serverCache;
        // When either cache is missing, no refresh is done, but the menu is still prepared.
        if (playerCache != null && serverCache != null) {
            for (ObjectItem item : shop.getProductListNotHidden(player)) {
                ObjectUseTimesCache local = playerCache.getUseTimesCache().get(item);
                if (local != null) {
                    local.refreshTimes();
                }
                ObjectUseTimesCache global = serverCache.getUseTimesCache().get(item);
                if (global != null) {
                    global.refreshTimes();
                }
            }
        }
        // The refresh runs before super.prepareMenu, which builds the menu from these products.
        super.prepareMenu();
        // The title defaults to the shop display name, and {shop-id} turns underscores into
        // dashes, so daily_food becomes daily-food.
        title = menu.getString("title", shop.getShopDisplayName())
                .replace("{shop-name}", shop.getShopDisplayName())
                .replace("{shop-id}", shop.getShopName().replace("_", "-"));
    }
}
