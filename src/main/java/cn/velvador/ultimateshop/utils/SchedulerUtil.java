package cn.velvador.ultimateshop.utils;

import cn.velvador.ultimateshop.UltimateShop;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class SchedulerUtil {

    private SchedulerUtil() {
    }

    /**
     * Runs the task on the main thread at the next tick.
     */
    public static void runSync(Runnable task) {
        Bukkit.getScheduler().runTask(UltimateShop.instance, task);
    }

    /**
     * Runs the task on the main thread at the next tick, if the player is still online then.
     */
    public static void runSync(Player player, Runnable task) {
        runSync(() -> {
            if (player.isOnline()) {
                task.run();
            }
        });
    }

    /**
     * The value of a future that completed normally, else null; never waits.
     */
    public static <T> T getAvailableResult(CompletableFuture<T> future) {
        return future.isDone() && !future.isCompletedExceptionally() ? future.getNow(null) : null;
    }
}
