package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in for Bukkit's Plugin. */
public interface Plugin {
  FileConfiguration getConfig();
}
