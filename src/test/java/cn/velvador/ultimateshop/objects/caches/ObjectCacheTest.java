/*
 * Checks the per-player cache in two ways. Favourites are kept per list name and resolved to
 * products, skipping entries that no longer resolve, and they are moved and removed by resolved
 * position. Buy counts are reset once their recorded day has passed.
 */
package cn.velvador.ultimateshop.objects.caches;

import static cn.velvador.ultimateshop.TestServer.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.managers.ConfigManager;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectCacheTest {

    @Test
    void favouritesMoveAndRemoveByResolvedPosition() throws Exception {
        TestServer.start();
        ObjectShop shop = ConfigManager.configManager.getShop("example");
        // Built in a separate shop named "deleted"; the resolved list leaves this entry out.
        ObjectItem deleted = new ObjectShop("deleted", yaml("items: {gone: {item: {material: DIRT}}}")).getProduct("gone");
        ObjectCache cache = new ObjectCache();
        cache.addFavouriteProduct("favourite", shop.getProduct("diamond"));
        cache.addFavouriteProduct("favourite", deleted);
        cache.addFavouriteProduct("favourite", shop.getProduct("apple"));
        assertEquals(List.of(shop.getProduct("diamond"), shop.getProduct("apple")),
                List.copyOf(cache.getResolvedFavouriteProducts("favourite").values()));
        // Positions count resolved entries only, so index 1 is apple although the dropped entry
        // sits between them. Moving it to 0 puts apple first, while the moves to -1 and 2 are out
        // of range and change nothing.
        cache.moveFavouriteProduct("favourite", 1, 0);
        cache.moveFavouriteProduct("favourite", 0, -1);
        cache.moveFavouriteProduct("favourite", 1, 2);
        assertEquals(List.of(shop.getProduct("apple"), shop.getProduct("diamond")),
                List.copyOf(cache.getResolvedFavouriteProducts("favourite").values()));
        // Removal reports whether anything was removed: true the first time, false once apple is
        // gone.
        assertTrue(cache.removeFavouriteProduct("favourite", shop.getProduct("apple")));
        assertFalse(cache.removeFavouriteProduct("favourite", shop.getProduct("apple")));
        // A list name never used resolves to an empty map.
        assertTrue(cache.getResolvedFavouriteProducts("other").isEmpty());
    }

    @Test
    void useTimesResetOnceTheirDayIsOver() {
        ObjectUseTimesCache times = new ObjectUseTimesCache();
        times.addBuyTimes(3);
        // A refresh on the same day keeps the count of 3.
        times.refreshTimes();
        assertEquals(3, times.getBuyTimes());
        // Backdating the day by one makes the next refresh reset the count to 0.
        times.day = LocalDate.now().minusDays(1);
        times.refreshTimes();
        assertEquals(0, times.getBuyTimes());
    }
}
