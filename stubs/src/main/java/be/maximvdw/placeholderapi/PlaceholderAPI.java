package be.maximvdw.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Stand-in for MVdWPlaceholderAPI's entry point: it keeps each replacer under its placeholder. */
public class PlaceholderAPI {
  public static void registerPlaceholder(Plugin plugin, String placeholder, PlaceholderReplacer replacer) {
    Bukkit.server.placeholders.put(placeholder, replacer);
  }
}
