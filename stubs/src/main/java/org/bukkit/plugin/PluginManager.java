package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Stand-in for Bukkit's PluginManager: the enabled plug-ins' names and the event handlers. */
public class PluginManager {
  /** Names of the enabled plug-ins; the stand-in server fills it. */
  public final Set<String> enabled = new HashSet<>();
  private final Map<Method, Listener> handlers = new LinkedHashMap<>();

  /** Registers each @EventHandler method of the listener for the event type that it takes. */
  public void registerEvents(Listener listener, Plugin plugin) {
    for (Method m : listener.getClass().getMethods())
      if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1)
        handlers.put(m, listener);
  }

  public boolean isPluginEnabled(String name) {
    return enabled.contains(name);
  }

  /** Hands the event to each handler that takes its type. */
  public void callEvent(Object event) throws ReflectiveOperationException {
    for (Map.Entry<Method, Listener> h : handlers.entrySet())
      if (h.getKey().getParameterTypes()[0].isInstance(event))
        h.getKey().invoke(h.getValue(), event);
  }
}
