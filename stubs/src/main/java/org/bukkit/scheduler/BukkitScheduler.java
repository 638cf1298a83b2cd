// Stand-in for Paper's (Bukkit) scheduler: a main thread running 20 ticks a second, and an
// executor for asynchronous tasks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Server-Async");
        thread.setDaemon(true);
        return thread;
    });
    private final Thread mainThread = new Thread(this::loop, "Server thread");
    private volatile long currentTick;
    private volatile boolean running = true;

    public BukkitScheduler() {
        mainThread.setDaemon(true);
        mainThread.start();
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // No check of the plugin here; Bukkit rejects a null or disabled plugin.
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick, -1);
        async.execute(() -> {
            if (!scheduled.isCancelled()) {
                task.run();
            }
        });
        return scheduled;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> {
            if (task.owner == plugin) {
                task.cancel();
            }
        });
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /**
     * Runs the task on the main thread (at once when called there) and waits for its end.
     */
    public <T> T callSync(java.util.concurrent.Callable<T> task) throws Exception {
        if (isPrimaryThread()) {
            return task.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        runTask(null, () -> {
            try {
                result.complete(task.call());
            } catch (Throwable exception) {
                result.completeExceptionally(exception);
            }
        });
        try {
            return result.get();
        } catch (java.util.concurrent.ExecutionException exception) {
            throw exception.getCause() instanceof Exception cause ? cause : exception;
        }
    }

    /**
     * Waits on a thread other than the main thread until the given number of ticks have passed.
     */
    public void waitTicks(long ticks) throws InterruptedException {
        long end = currentTick + ticks;
        while (currentTick < end) {
            Thread.sleep(5);
        }
    }

    public void shutdown() {
        running = false;
        async.shutdownNow();
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            List<BukkitTask> due = new ArrayList<>();
            synchronized (this) {
                currentTick++;
                tasks.removeIf(BukkitTask::isCancelled);
                for (BukkitTask task : tasks) {
                    if (task.nextTick <= currentTick) {
                        due.add(task);
                    }
                }
            }
            for (BukkitTask task : due) {
                if (task.isCancelled()) {
                    continue;
                }
                try {
                    task.task.run();
                } catch (Throwable exception) {
                    System.out.println("[Server] Task threw " + exception);
                    exception.printStackTrace(System.out);
                }
                synchronized (this) {
                    // A period of 0 runs the task once here; Bukkit turns it into 1 and repeats
                    // the task every tick.
                    if (task.period > 0) {
                        task.nextTick = currentTick + task.period;
                    } else {
                        tasks.remove(task);
                    }
                }
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException exception) {
                    return;
                }
            } else {
                next = System.nanoTime();
            }
        }
    }
}
