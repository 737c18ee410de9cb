/*
 * Bukkit plugin entry point for timed flight: it loads saved seconds from MySQL at startup into
 * the shared static state of TemporalFlyBase, starts the one-second countdown and, when that
 * plugin is enabled, registers a tempfly_time placeholder. The fly command toggles flight for
 * players who have time or the override permission, and lets permitted senders check, remove, set
 * or add time given in minutes. Join and quit events move a player in and out of the connected
 * list the countdown uses, reading time from the database on join and writing it back on quit,
 * while onDisable saves every entry held in memory.
 */
package main.djkingcraft;

import IxlaTor.MySQL_Methods;

import be.maximvdw.placeholderapi.PlaceholderAPI;
import be.maximvdw.placeholderapi.PlaceholderReplaceEvent;
import be.maximvdw.placeholderapi.PlaceholderReplacer;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class TemporalFly extends JavaPlugin implements Listener {
	  public static Plugin instance;

  public void onEnable() {
	super.onEnable();
	// instance must be set before ConnectMysql and any config lookup, since both read the config
	// through this static field.
	instance = this;
	Bukkit.getPluginManager().registerEvents(this, this);
	// copyDefaults followed by saveConfig writes any missing default keys into the config file on
	// disk.
	getConfig().options().copyDefaults(true);
		saveConfig();
		Bukkit.getConsoleSender().sendMessage("§a[TemporalFly] enable");

	    MySQL_Methods.ConnectMysql(); 
      try {
        // If the read fails, an empty list is used and startup continues with no cached players.
        TemporalFlyBase.startUpUUIDS = MySQL_Methods.getUUIDS();
      } catch (Exception exception) {
        TemporalFlyBase.startUpUUIDS = new ArrayList<>();
      } 
      try {
        TemporalFlyBase.startUpValues = MySQL_Methods.getValues();
      } catch (Exception exception) {
        TemporalFlyBase.startUpValues = new ArrayList<>();
      } 
      // Both lists must be read before this call and must have the same length, or loadPlayers
      // throws IllegalArgumentException and onEnable stops before runTask starts the countdown.
      TemporalFlyBase.loadPlayers();
      TemporalFlyBase.runTask();
      if (Bukkit.getPluginManager().isPluginEnabled("MVdWPlaceholderAPI")) {
        PlaceholderAPI.registerPlaceholder(this, "tempfly_time", new PlaceholderReplacer() {
              public String onPlaceholderReplace(PlaceholderReplaceEvent e) {
                Player p = e.getPlayer();
                Integer time = TemporalFlyBase.playerTime.get(p.getUniqueId());
                // An empty string hides the placeholder for a player with no entry or zero seconds
                // left, and 3725 seconds shows as Fly 01:02:05.
                if (TemporalFlyBase.playerTime.containsKey(p.getUniqueId()) && time != null && time.intValue() != 0){
            		return "Fly " + TemporalFlyBase.getHHMMSS(time);
                }
                return "";
              }
            });
        Bukkit.getConsoleSender().sendMessage("§a[TemporalFly] integrated MVdWPlaceholderAPI");
      } else {
        Bukkit.getConsoleSender().sendMessage("§c[TemporalFly] MVdWPlaceholderAPI It is not installed in the folder of plugins deactivating the variable");
      } 
  }
  
  public void onDisable() {
    Bukkit.getConsoleSender().sendMessage("§c[TemporalFly] Guarded condition to the database");
    TemporalFlyBase.saveStateToMySQL();
    Bukkit.getConsoleSender().sendMessage("§c[TemporalFly] disable");
  }
  
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

	  if (cmd.getName().equalsIgnoreCase("fly")){
		  
		  if (args.length == 0){
			  
			  if (sender instanceof Player) {
				  Player p = (Player) sender;
				  // Override holders toggle flight with no time check.
				  if (p.hasPermission("tempfly.override")){
					  
					  if(!p.getAllowFlight()){
					  	  	p.setAllowFlight(true);
					  	  	p.sendMessage(instance.getConfig().getString("Messages.Jugador.FlyToggle.Enabled").replace("&", "§"));
					            }
					            else{
					            	p.setAllowFlight(false);
					            	p.sendMessage(instance.getConfig().getString("Messages.Jugador.FlyToggle.Disabled").replace("&", "§"));
					              
					            }
					  
					  return true;
				  }else{
					  // Without override, a player needs a non-null, non-zero entry in playerTime
					  // before the toggle runs.
					  if (!TemporalFlyBase.canUseFly(p)){
						  
						  p.sendMessage(instance.getConfig().getString("Messages.Jugador.FlyToggle.NoDisponesDeTiempo").replace("&", "§"));
						  return true;
						  
					  }
					  
					            if(!p.getAllowFlight()){
					  	  	p.setAllowFlight(true);
					  	  	p.sendMessage(instance.getConfig().getString("Messages.Jugador.FlyToggle.Enabled").replace("&", "§"));
					            }
					            else{
					            	p.setAllowFlight(false);
					            	p.sendMessage(instance.getConfig().getString("Messages.Jugador.FlyToggle.Disabled").replace("&", "§"));
					              
					            }
					  return true;
				  }
			  } else {
				  // A sender that is not a player and gives no arguments gets the SoloConsola
				  // message.
				  sender.sendMessage(instance.getConfig().getString("Messages.SoloConsola").replace("&", "§"));
				  return true;  
			  }
		  }
		  
		  // args.length == 2
		  if (args.length == 2){
			  
				  // A sender without the permission falls through with no message, and the method
				  // still returns true.
				  if (args[0].equalsIgnoreCase("check") && sender.hasPermission("tempfly.check")){
					  
					    Player victim = Bukkit.getPlayer(args[1]);
					    if (victim == null || !victim.isOnline()) {
					    	 
					    	  sender.sendMessage(instance.getConfig().getString("Messages.Jugador.NoOnline").replace("&", "§"));
					    
					    	                        
					    	  
					      return true;
					    }
					    
					    
					   // Any stored value is shown as HH:mm:ss, 0 included, and only a missing or
					   // null entry gives the NoFly message.
					   if(TemporalFlyBase.playerTime.containsKey(victim.getUniqueId()) && TemporalFlyBase.playerTime.get(victim.getUniqueId()) != null){

						   sender.sendMessage(instance.getConfig().getString("Messages.Jugador.CheckFlyCommand").replace("&", "§").replace("%time%", TemporalFlyBase.getHHMMSS(TemporalFlyBase.playerTime.get(victim.getUniqueId()))).replace("%player%", victim.getName()));
						   
					   }else{
						   
					    	  sender.sendMessage(instance.getConfig().getString("Messages.Jugador.NoFly").replace("&", "§").replace("%player%", victim.getName()));
			
					   }

					    
				  }
				  
				  
				  if (args[0].equalsIgnoreCase("remove") && sender.hasPermission("tempfly.remove")){
					  
					    Player victim = Bukkit.getPlayer(args[1]);
					    if (victim == null || !victim.isOnline()) {

					    	  sender.sendMessage(instance.getConfig().getString("Messages.Jugador.NoOnline").replace("&", "§"));
					    	 
					      return true;
					      
					    }
					    
					    try {
						// With one second left, a connected player gets a TiempoAviso on the next
						// timer run as it counts to 0, and the run after that disables flight and
						// sends TiempoAgotado.
						TemporalFlyBase.removeFlight(victim);
        		    	sender.sendMessage(instance.getConfig().getString("Messages.Jugador.RemoveFlyCommand").replace("&", "§"));
					    } catch (Exception exception) {}
					    
				  }
				  
		  }
		  
		  if (args.length == 3) {
			    
			  if (args[0].equalsIgnoreCase("set") && sender.hasPermission("tempfly.set")){
				  
				    Player victim = Bukkit.getPlayer(args[1]);
				    if (victim == null || !victim.isOnline()) {

				    	  sender.sendMessage(instance.getConfig().getString("Messages.Jugador.NoOnline").replace("&", "§"));
				      return true;
				    }
				    Integer timing = null;
				    try {
				    	// The argument is in minutes, so set with 5 stores 300 seconds and
				    	// replaces whatever was left. A non-numeric value throws
				    	// NumberFormatException, which the empty catch swallows, so no message is
				    	// sent.
				    	timing = Integer.valueOf(args[2]) * 60;
        			TemporalFlyBase.giveFlyCommand(sender, victim, timing);
				      		sender.sendMessage(instance.getConfig().getString("Messages.Jugador.AddFlyCommand.Sender").replace("&", "§").replace("%player%", victim.getName()).replace("%time%", TemporalFlyBase.getHHMMSS(timing)));
					  		victim.sendMessage(instance.getConfig().getString("Messages.Jugador.AddFlyCommand.Receiver").replace("&", "§").replace("%time%", TemporalFlyBase.getHHMMSS(timing)));
				       } catch (Exception exception) {}
			  }
			  
			  if (args[0].equalsIgnoreCase("add") && sender.hasPermission("tempfly.add")){
				  
				    Player victim = Bukkit.getPlayer(args[1]);
				    if (victim == null || !victim.isOnline()) {

				    	  sender.sendMessage(instance.getConfig().getString("Messages.Jugador.NoOnline").replace("&", "§"));
				      return true;
				    }
				    Integer timing = null;
				    try {
				      int adding = 0;
				      if (TemporalFlyBase.playerTime.containsKey(victim.getUniqueId()) && TemporalFlyBase.playerTime.get(victim.getUniqueId()) != null)
				        adding = TemporalFlyBase.playerTime.get(victim.getUniqueId()).intValue(); 
				      // Minutes are added to the seconds already held: add with 5 when 90 seconds
				      // remain gives 5 * 60 + 90 = 390, shown as 00:06:30.
				      timing = Integer.valueOf(args[2]) * 60 + adding;
        			TemporalFlyBase.giveFlyCommand(sender, victim, timing);
				      		sender.sendMessage(instance.getConfig().getString("Messages.Jugador.AddFlyCommand.Sender").replace("&", "§").replace("%player%", victim.getName()).replace("%time%", TemporalFlyBase.getHHMMSS(timing)));
					  		victim.sendMessage(instance.getConfig().getString("Messages.Jugador.AddFlyCommand.Receiver").replace("&", "§").replace("%time%", TemporalFlyBase.getHHMMSS(timing)));
				       } catch (Exception exception) {}
			  }
			  
		  }
		  
	  }
		  
		// Every path returns true, unknown subcommands and other argument counts included, so
		// Bukkit never prints the command usage.
		return true;
	  }
  
  @EventHandler
  public void onJoin(PlayerJoinEvent e) {
    Player p = e.getPlayer();
    // The database load runs only for a UUID not already counted down, so time held in memory for
    // a connected UUID is not overwritten.
    if (!TemporalFlyBase.connected.contains(p.getUniqueId())) {
      // getTime inserts a zero row for an unknown UUID, so a first join stores 0 and
      // startPlayerStateFromDataBase then disables flight.
      TemporalFlyBase.playerTime.put(p.getUniqueId(), MySQL_Methods.getTime(p.getUniqueId().toString()));
      TemporalFlyBase.startPlayerStateFromDataBase(p.getUniqueId());
    } 
  }
  
  @EventHandler
  public void onQuit(PlayerQuitEvent e) {
    Player p = e.getPlayer();
    if (TemporalFlyBase.connected.contains(p.getUniqueId())) {
      // Leaving connected freezes the countdown, and the playerTime entry stays in memory, so
      // saveStateToMySQL writes it again on disable.
      TemporalFlyBase.stopPlayerStateFromDataBase(p.getUniqueId());
      if (TemporalFlyBase.playerTime.containsKey(p.getUniqueId()))
        MySQL_Methods.setTime(p.getUniqueId().toString(), TemporalFlyBase.playerTime.get(p.getUniqueId())); 
    } 
  }
}
