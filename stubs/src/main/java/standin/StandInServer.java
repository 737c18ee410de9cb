package standin;

import be.maximvdw.placeholderapi.PlaceholderReplacer;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in for a Bukkit server, not a game server: it holds the state that the API stand-ins
 * answer from, on one thread.
 */
public class StandInServer {
  public final PrintStream out;
  public final PluginManager pluginManager = new PluginManager();
  public final Map<UUID, Player> online = new LinkedHashMap<>();
  public final List<BukkitTask> tasks = new ArrayList<>();
  public final Map<String, PlaceholderReplacer> placeholders = new HashMap<>();
  public long ticks;
  /** Holds every permission; what it is sent prints as it is. */
  public final CommandSender console = new CommandSender() {
    public void sendMessage(String message) {
      out.println(message);
    }

    public boolean hasPermission(String permission) {
      return true;
    }
  };

  public StandInServer(PrintStream out) {
    this.out = out;
    Bukkit.server = this;
    pluginManager.enabled.add("MVdWPlaceholderAPI");
  }

  /** One server tick; 20 make a second. */
  public void tick() {
    ticks++;
    for (BukkitTask task : tasks)
      task.tick(ticks);
  }
}
