/*
 * Holds the plugin's shared static state and the once-per-second flight countdown. playerTime maps
 * each UUID to its remaining seconds, connected lists the UUIDs the timer counts down, and timeEnd
 * lists UUIDs whose expiry has already been handled, so the expiry message goes out once. Commands
 * and join handling write these collections, the task started by runTask reads and decrements them
 * on the server thread, and saveStateToMySQL writes playerTime back through MySQL_Methods.
 */
package main.djkingcraft;

import IxlaTor.MySQL_Methods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TemporalFlyBase {
  public static ArrayList<String> startUpUUIDS = new ArrayList<>();
  
  public static ArrayList<String> startUpValues = new ArrayList<>();
  
  public static HashMap<UUID, Integer> playerTime = new HashMap<>();
  
  /**
   * loadPlayers replaces this with the startup rows, and the timer puts each decremented value
   * here as well.
   */
  public static Map<UUID, Integer> cache = new HashMap<>();
  
  public static ArrayList<UUID> timeEnd = new ArrayList<>();
  
  public static ArrayList<UUID> connected = new ArrayList<>();
  
  public static BukkitTask task;
  
  public static boolean canUseFly(Player p) {
    UUID uuid = p.getUniqueId();
    // Only a non-null, non-zero entry allows flight, and a UUID with no entry has no flight time.
    if (playerTime.containsKey(uuid) && playerTime.get(uuid) != null && playerTime.get(uuid).intValue() != 0)
      return true; 
    return false;
  }
  
  public static Map<UUID, Integer> combineListsIntoOrderedMap(List<String> keys, List<String> values){
    if (keys.size() != values.size())
      throw new IllegalArgumentException("Cannot combine lists with no same sizes"); 
    Map<UUID, Integer> map = new LinkedHashMap<>();
    // Keys and values are paired by index in row order, and a malformed UUID or a non-numeric
    // value throws and ends the load.
    for (int i = 0; i < keys.size(); i++)
      map.put(UUID.fromString(keys.get(i)), Integer.valueOf(values.get(i)));
    return map;
  }
  
  public static void loadPlayers() {
    Map<UUID, Integer> cached = combineListsIntoOrderedMap(startUpUUIDS, startUpValues);
    cache = cached;
    if (cached.size() == 0)
      Bukkit.getConsoleSender().sendMessage("§a[TemporalFly] no players were found"); 
    if (cached.size() != 0)
      Bukkit.getConsoleSender().sendMessage("§a[TemporalFly] has loaded " + cached.size() + " saved players."); 
  }
  
  public static void removeFlight(Player p) {
    // one second left, so the timer task ends the flight on its next run
    playerTime.put(p.getUniqueId(), 1);
  }
  
  public static void startPlayerStateFromDataBase(UUID uuid) {
    if (!connected.contains(uuid)) {
      connected.add(uuid);
    } 
    Player p = Bukkit.getPlayer(uuid);
    if (p != null && p.isOnline())
      if (canUseFly(p)) {
        p.setAllowFlight(true);
      } else {
        p.setAllowFlight(false);
        // Nothing is left to end, so the timer sends no TiempoAgotado for this player.
        if (!timeEnd.contains(uuid))
          timeEnd.add(uuid);
      }  
  }
  
  public static void stopPlayerStateFromDataBase(UUID uuid) {
    if (connected.contains(uuid))
      connected.remove(uuid); 
  }
  
  public static void saveStateToMySQL() {
    for (UUID uuid : playerTime.keySet()) {
      Integer time = playerTime.get(uuid);
      // Both branches write the entry's seconds, a zero entry as 0, so every UUID in playerTime,
      // online or not, gets a row through setTime.
      if (time.intValue() != 0) {
        MySQL_Methods.setTime(uuid.toString(), time);
        continue;
      } 
      MySQL_Methods.setTime(uuid.toString(), 0);
    } 
    Bukkit.getConsoleSender().sendMessage("§c[TemporalFly] Guarded correctly!");
  }
  
  public static String getHHMMSS(Integer seconds) {
    // The seconds become milliseconds after the epoch and are printed as a UTC time of day, so
    // 3725 gives 01:02:05, and a day or more wraps, with 86400 giving 00:00:00.
    int millis = seconds.intValue() * 1000;
    TimeZone tz = TimeZone.getTimeZone("UTC");
    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
    df.setTimeZone(tz);
    return df.format(new Date(millis));
  }
  
  public static void runTask() {
    // The task first runs after 20 ticks and then every 20 ticks, which is once per second at the
    // normal 20 ticks per second.
    task = (new BukkitRunnable() {
        public void run() {
          for (UUID uuid : TemporalFlyBase.playerTime.keySet()) {
 
            // A UUID not in connected keeps its time frozen until it rejoins or is given time.
            if (TemporalFlyBase.connected.contains(uuid)){
        	    Integer time = TemporalFlyBase.playerTime.get(uuid);

            	if (time.intValue() > 0) {
            	      // Warns at multiples of 600 and at 300, 180, 120, 60, 30, 15 and each of the
            	      // last 5 seconds, checked before the decrement: 601 gives no warning, 600
            	      // does.
            	      if (time.intValue() == 60 || time.intValue() == 30 || time.intValue() == 15 || (time.intValue() > 0 && time.intValue() < 6) || time.intValue() % 600 == 0 || time.intValue() == 300 || time.intValue() == 120 || time.intValue() == 180) {
                          Player p = Bukkit.getPlayer(uuid);
                          if (p != null && p.isOnline()) 
                            p.sendMessage(TemporalFly.instance.getConfig().getString("Messages.Jugador.TiempoAviso").replace("&", "§").replace("%time%", TemporalFlyBase.getHHMMSS(time)));
                            
                        } 
                        TemporalFlyBase.playerTime.put(uuid, time.intValue() - 1);
                  TemporalFlyBase.cache.put(uuid, time.intValue() - 1);

            	}else{
                    // timeEnd makes the zero branch act once per expiry, and giveFlyCommand clears
                    // the UUID so a later expiry is handled again.
                    if (!TemporalFlyBase.timeEnd.contains(uuid)) {
                        TemporalFlyBase.timeEnd.add(uuid);
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null && p.isOnline()) {
                          p.setAllowFlight(false);
                            p.sendMessage(TemporalFly.instance.getConfig().getString("Messages.Jugador.TiempoAgotado").replace("&", "§"));
                        } 
                      }
            	}
            	
            }
             
        
          } 
        }
      }).runTaskTimer(TemporalFly.instance, 20L, 20L);
  }
  public static void giveFlyCommand(CommandSender sender, Player objective, Integer seconds) {
    if (objective == null || !objective.isOnline()) {
      sender.sendMessage(TemporalFly.instance.getConfig().getString("Messages.Jugador.NoOnline").replace("&", "§"));
      return;
    } 
    UUID objective_uuid = objective.getUniqueId();
    if (timeEnd.contains(objective_uuid))
      timeEnd.remove(objective_uuid); 
    if (!connected.contains(objective_uuid))
      connected.add(objective_uuid); 
    // The given seconds replace the stored value, so a caller that adds time must sum it first, as
    // the add subcommand does.
    playerTime.put(objective_uuid, seconds);
    objective.setAllowFlight(true);
    objective.sendMessage(TemporalFly.instance.getConfig().getString("Messages.Jugador.FlyToggle.Enabled").replace("&", "§"));
    	
  }
}
