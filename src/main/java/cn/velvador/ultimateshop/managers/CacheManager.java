/*
 * Keeps a server cache and one cache per player UUID, in memory only, with a player's cache made
 * on first request and reused afterwards.
 */
package cn.velvador.ultimateshop.managers;

import cn.velvador.ultimateshop.objects.caches.ObjectCache;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * The players' caches and the server's, in memory.
 */
public class CacheManager extends AbstractManager {

    public static CacheManager cacheManager;

    public final ObjectCache serverCache = new ObjectCache();

    private final Map<UUID, ObjectCache> caches = new ConcurrentHashMap<>();

    public CacheManager() {
        cacheManager = this;
    }

    public ObjectCache getObjectCache(Player player) {
        // The concurrent map's computeIfAbsent makes at most one cache per UUID, even when calls
        // overlap.
        return caches.computeIfAbsent(player.getUniqueId(), ignored -> new ObjectCache());
    }
}
