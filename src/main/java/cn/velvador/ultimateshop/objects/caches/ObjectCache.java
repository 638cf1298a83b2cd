package cn.velvador.ultimateshop.objects.caches;

import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory data of a player (or of the server): use times per product and favourites per
 * favourite menu.
 */
public class ObjectCache {

    private final Map<ObjectItem, ObjectUseTimesCache> useTimes = new HashMap<>();
    private final Map<String, List<FavouriteProductReference>> favourites = new HashMap<>();

    public Map<ObjectItem, ObjectUseTimesCache> getUseTimesCache() {
        return useTimes;
    }

    public ObjectUseTimesCache getUseTimesCache(ObjectItem item) {
        return useTimes.computeIfAbsent(item, ignored -> new ObjectUseTimesCache());
    }

    /**
     * False when the product is already a favourite of the menu.
     */
    public boolean addFavouriteProduct(String menu, ObjectItem item) {
        List<FavouriteProductReference> list = favourites.computeIfAbsent(menu, ignored -> new ArrayList<>());
        FavouriteProductReference reference = reference(item);
        return !list.contains(reference) && list.add(reference);
    }

    /**
     * The favourites whose shop and product still exist, in their order.
     */
    public Map<FavouriteProductReference, ObjectItem> getResolvedFavouriteProducts(String menu) {
        Map<FavouriteProductReference, ObjectItem> result = new LinkedHashMap<>();
        for (FavouriteProductReference reference : favourites.getOrDefault(menu, List.of())) {
            ObjectShop shop = ConfigManager.configManager.getShop(reference.shop());
            ObjectItem item = shop == null ? null : shop.getProduct(reference.product());
            if (item != null) {
                result.put(reference, item);
            }
        }
        return result;
    }

    /**
     * Moves the favourite at a resolved position to another resolved position; positions outside
     * the resolved favourites change nothing.
     */
    public void moveFavouriteProduct(String menu, int from, int to) {
        List<FavouriteProductReference> resolved = new ArrayList<>(getResolvedFavouriteProducts(menu).keySet());
        if (from < 0 || to < 0 || from >= resolved.size() || to >= resolved.size()) {
            return;
        }
        List<FavouriteProductReference> list = favourites.get(menu);
        int target = list.indexOf(resolved.get(to));
        list.remove(resolved.get(from));
        list.add(target, resolved.get(from));
    }

    public boolean removeFavouriteProduct(String menu, ObjectItem item) {
        List<FavouriteProductReference> list = favourites.get(menu);
        return list != null && list.remove(reference(item));
    }

    private static FavouriteProductReference reference(ObjectItem item) {
        return new FavouriteProductReference(item.getShopObject().getShopName(), item.getProduct());
    }
}
