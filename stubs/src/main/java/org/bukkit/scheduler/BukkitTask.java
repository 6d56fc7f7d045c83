// Stand-in for the Paper server API (no registry here serves it): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {

    final JavaPlugin owner;
    final Runnable body;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(JavaPlugin owner, Runnable body, long nextTick, long period) {
        this.owner = owner;
        this.body = body;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
