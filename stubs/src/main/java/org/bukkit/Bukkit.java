package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import standin.StandInServer;

/** Stand-in for Bukkit's static entry point: it answers from the stand-in server that runs. */
public final class Bukkit {
  /** The running stand-in server, set when it is created. */
  public static StandInServer server;

  public static PluginManager getPluginManager() {
    return server.pluginManager;
  }

  public static CommandSender getConsoleSender() {
    return server.console;
  }

  /** The online player of that name, in any case, or null. */
  public static Player getPlayer(String name) {
    for (Player p : server.online.values())
      if (p.getName().equalsIgnoreCase(name))
        return p;
    return null;
  }

  /** The online player with that UUID, or null. */
  public static Player getPlayer(UUID uuid) {
    return server.online.get(uuid);
  }
}
