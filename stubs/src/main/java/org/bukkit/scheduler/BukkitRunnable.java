package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's BukkitRunnable: a task that the stand-in server runs on its ticks. */
public abstract class BukkitRunnable implements Runnable {
  /** Runs this task after delay ticks, then every period ticks; a second is 20 ticks. */
  public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
    BukkitTask task = new BukkitTask(this, Bukkit.server.ticks + delay, period);
    Bukkit.server.tasks.add(task);
    return task;
  }
}
