package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's JavaPlugin: the base of a plug-in's main class. */
public abstract class JavaPlugin implements Plugin {
  /** Set by the stand-in server from plugin.yml before onEnable. */
  public String name;
  /** plugins/NAME in the folder where the server runs; set by the stand-in server. */
  public File dataFolder;
  private FileConfiguration config;

  public void onEnable() {
  }

  public void onDisable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }

  /** dataFolder/config.yml, read once, with the jar's own config.yml as its defaults. */
  public FileConfiguration getConfig() {
    if (config == null)
      config = new FileConfiguration(new File(dataFolder, "config.yml"),
          getClass().getClassLoader().getResourceAsStream("config.yml"));
    return config;
  }

  public void saveConfig() {
    getConfig().save();
  }
}
