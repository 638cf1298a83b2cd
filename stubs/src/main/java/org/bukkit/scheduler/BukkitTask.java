// Stand-in for Paper's (Bukkit) BukkitTask: a scheduled task that can be cancelled.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final Plugin owner;
    final Runnable task;
    final long period;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long nextTick, long period) {
        this.owner = owner;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
