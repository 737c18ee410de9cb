package org.bukkit.scheduler;

/** Stand-in for Bukkit's BukkitTask: a repeating task of the stand-in server. */
public class BukkitTask {
  private final Runnable task;
  private final long period;
  private long next;

  BukkitTask(Runnable task, long next, long period) {
    this.task = task;
    this.next = next;
    this.period = period;
  }

  /** Runs the task when its next run falls on this server tick. */
  public void tick(long tick) {
    if (tick >= next) {
      next = tick + period;
      task.run();
    }
  }
}
