package standin;

import be.maximvdw.placeholderapi.PlaceholderReplaceEvent;
import be.maximvdw.placeholderapi.PlaceholderReplacer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server, not a game server: it loads plug-in jars through their plugin.yml,
 * lets players join and quit, hands commands on, asks placeholders and runs the scheduler's ticks,
 * all on one thread and driven by console lines. The API stand-ins answer from it.
 */
public class StandInServer {
  public final PrintStream out;
  private final File folder;
  public final PluginManager pluginManager = new PluginManager();
  public final Map<UUID, Player> online = new LinkedHashMap<>();
  public final List<BukkitTask> tasks = new ArrayList<>();
  public final Map<String, PlaceholderReplacer> placeholders = new HashMap<>();
  private final Map<String, JavaPlugin> commands = new HashMap<>();
  private final List<JavaPlugin> plugins = new ArrayList<>();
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

  /** A server that runs in folder; MVdWPlaceholderAPI ships with it and counts as enabled. */
  public StandInServer(File folder, PrintStream out) {
    this.folder = folder;
    this.out = out;
    Bukkit.server = this;
    pluginManager.enabled.add("MVdWPlaceholderAPI");
  }

  /** Loads a plug-in jar, or a folder of its classes, through its plugin.yml, and enables it. */
  public JavaPlugin load(File jar) throws Exception {
    URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()) {
      // The plug-in's own classes come from its jar first, so that each load has its own statics.
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
          Class<?> c = findLoadedClass(name);
          try {
            return c != null ? c : findClass(name);
          } catch (ClassNotFoundException e) {
            return super.loadClass(name, resolve);
          }
        }
      }
    };
    Map<String, Object> yml;
    try (InputStream in = loader.findResource("plugin.yml").openStream()) {
      yml = new Yaml().load(in);
    }
    JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
    plugin.name = (String) yml.get("name");
    plugin.dataFolder = new File(folder, "plugins/" + plugin.name);
    for (Object command : ((Map<?, ?>) yml.get("commands")).keySet())
      commands.put(command.toString().toLowerCase(), plugin);
    plugins.add(plugin);
    plugin.onEnable();
    pluginManager.enabled.add(plugin.name);
    return plugin;
  }

  /**
   * Runs one console line: join NAME [PERMISSION...], quit NAME, NAME: COMMAND [ARGS],
   * COMMAND [ARGS] as the console, placeholder NAME PLACEHOLDER, or stop.
   */
  public void line(String line) throws Exception {
    String[] words = line.trim().split("\\s+");
    CommandSender sender = console;
    if (words[0].endsWith(":")) {
      sender = Bukkit.getPlayer(words[0].substring(0, words[0].length() - 1));
      words = Arrays.copyOfRange(words, 1, words.length);
    } else if (words[0].equals("join")) {
      Player player = new Player(words[1], Arrays.asList(words).subList(2, words.length));
      online.put(player.getUniqueId(), player);
      pluginManager.callEvent(new PlayerJoinEvent(player));
      return;
    } else if (words[0].equals("quit")) {
      Player player = Bukkit.getPlayer(words[1]);
      pluginManager.callEvent(new PlayerQuitEvent(player));
      online.remove(player.getUniqueId());
      return;
    } else if (words[0].equals("placeholder")) {
      out.println(placeholders.get(words[2]).onPlaceholderReplace(new PlaceholderReplaceEvent(Bukkit.getPlayer(words[1]))));
      return;
    } else if (words[0].equals("stop")) {
      for (JavaPlugin plugin : plugins)
        plugin.onDisable();
      return;
    }
    String name = words[0].toLowerCase();
    JavaPlugin plugin = commands.get(name);
    if (plugin == null)
      out.println("Unknown command: " + line);
    else
      plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
  }

  /** One server tick; 20 make a second. */
  public void tick() {
    ticks++;
    for (BukkitTask task : tasks)
      task.tick(ticks);
  }

  /**
   * Starts a server in the current folder with the plug-in jars given, reads console lines from
   * standard input and ticks 20 times a second in between, until stop or the end of the input.
   */
  public static void main(String[] args) throws Exception {
    StandInServer server = new StandInServer(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
    for (String jar : args)
      server.load(new File(jar));
    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
        for (String line; (line = in.readLine()) != null;)
          lines.add(line);
      } catch (Exception e) {
        e.printStackTrace();
      }
      lines.add("stop");
    });
    reader.setDaemon(true);
    reader.start();
    long next = System.nanoTime();
    for (String line = ""; !line.trim().equals("stop");) {
      line = lines.poll(next - System.nanoTime(), TimeUnit.NANOSECONDS);
      if (line == null) {
        server.tick();
        next += TimeUnit.MILLISECONDS.toNanos(50);
        line = "";
      } else if (!line.trim().isEmpty()) {
        try {
          server.line(line);
        } catch (Exception e) {
          e.printStackTrace(server.out);
        }
      }
    }
  }
}
