package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML configuration: a YAML file on disk, read and written with SnakeYAML,
 * over defaults. It is also its own options().
 */
public class FileConfiguration {
  private final File file;
  private final Map<String, Object> values;
  private final Map<String, Object> defaults;
  private boolean copyDefaults;

  public FileConfiguration(File file, InputStream defaults) {
    this.file = file;
    this.defaults = read(defaults);
    try {
      this.values = read(file.exists() ? new FileInputStream(file) : null);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Map<String, Object> read(InputStream in) {
    Map<String, Object> map = null;
    if (in != null)
      try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
        // Invalid YAML in the file throws out of the constructor here, whereas Bukkit's
        // YamlConfiguration.loadConfiguration logs the error and gives an empty configuration.
        map = new Yaml().load(reader);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    return map == null ? new LinkedHashMap<String, Object>() : map;
  }

  /** The value at a dotted path such as MySQL.host, from the file or else the defaults. */
  public String getString(String path) {
    Object value = get(values, path);
    if (value == null)
      value = get(defaults, path);
    return value == null ? null : value.toString();
  }

  private static Object get(Object value, String path) {
    for (String key : path.split("\\."))
      value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
    return value;
  }

  public FileConfiguration options() {
    return this;
  }

  /** When true, save() writes into the file the default keys that it lacks. */
  public FileConfiguration copyDefaults(boolean copyDefaults) {
    this.copyDefaults = copyDefaults;
    return this;
  }

  public void save() {
    if (copyDefaults)
      merge(defaults, values);
    file.getParentFile().mkdirs();
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      new Yaml(options).dump(values, out);
    } catch (IOException e) {
      // A failed write is only printed here, whereas Bukkit's save(File) throws IOException, which
      // its JavaPlugin.saveConfig then logs.
      e.printStackTrace();
    }
  }

  @SuppressWarnings("unchecked")
  private static void merge(Map<String, Object> from, Map<String, Object> into) {
    for (Map.Entry<String, Object> e : from.entrySet()) {
      Object have = into.get(e.getKey());
      if (have == null)
        into.put(e.getKey(), e.getValue());
      else if (have instanceof Map && e.getValue() instanceof Map)
        merge((Map<String, Object>) e.getValue(), (Map<String, Object>) have);
    }
  }
}
