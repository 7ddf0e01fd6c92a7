// Stand-in for Bukkit's org.bukkit.scheduler.BukkitRunnable: a task the server runs on a timer (1 tick = 50 ms).
package org.bukkit.scheduler;

import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    /**
     * Unlike Bukkit, returns no BukkitTask.
     */
    public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                BukkitRunnable.this.run();
            }
        }, delay * 50, period * 50);
    }
}
