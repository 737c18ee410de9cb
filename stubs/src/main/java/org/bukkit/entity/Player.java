package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: a player of the stand-in server, holding the permissions it joined
 * with. Its UUID comes from its name, as on an offline-mode server.
 */
public class Player implements CommandSender {
  private final String name;
  private final UUID uuid;
  private final Set<String> permissions;
  private boolean allowFlight;

  public Player(String name, Collection<String> permissions) {
    this.name = name;
    this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    this.permissions = new HashSet<>(permissions);
  }

  public UUID getUniqueId() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public boolean isOnline() {
    return Bukkit.getPlayer(uuid) == this;
  }

  public boolean getAllowFlight() {
    return allowFlight;
  }

  public void setAllowFlight(boolean allowFlight) {
    this.allowFlight = allowFlight;
  }

  public boolean hasPermission(String permission) {
    return permissions.contains(permission);
  }

  /** Prints as [NAME] message. */
  public void sendMessage(String message) {
    Bukkit.server.out.println("[" + name + "] " + message);
  }
}
