// Stand-in for the Paper server API (no registry here serves it): runs tasks as the server ticks. A
// delay of 0 runs on the next tick; a task may cancel itself or schedule others while it runs.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskTimer(JavaPlugin plugin, Consumer<BukkitTask> body, long delay, long period) {
        BukkitTask[] self = new BukkitTask[1];
        self[0] = runTaskTimer(plugin, () -> body.accept(self[0]), delay, period);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable body, long delay, long period) {
        return schedule(plugin, body, delay, Math.max(1, period));
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable body, long delay) {
        return schedule(plugin, body, delay, 0);
    }

    /** A period of 0 runs the task once. */
    private BukkitTask schedule(JavaPlugin plugin, Runnable body, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(BukkitTask::cancel);
    }

    /** Runs every task that is due; a failing task is logged, as a server does. */
    public void tick() {
        // Only calls to this method advance time here; Paper ticks the scheduler itself.
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextTick > currentTick) {
                continue;
            }
            try {
                task.body.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (task.period == 0) {
                task.cancel();
            }
            task.nextTick += task.period;
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
