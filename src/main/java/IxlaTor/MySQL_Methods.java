/*
 * Stores each player's remaining flight seconds in a Stats table of UUID and Time rows, through
 * the shared static mysql connection that ConnectMysql must create before any other method runs.
 * Lookups go through playerExists, and getTime and setTime call createPlayer to insert a zero row
 * when the UUID is missing, so callers never create rows themselves. getUUIDS and getValues each
 * read the whole table for the startup load.
 */
package IxlaTor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import main.djkingcraft.TemporalFly;

public class MySQL_Methods {

 public static MySQL mysql;

 public static void ConnectMysql() {
	  // All four settings come from the plugin config, so TemporalFly.instance must already be
	  // assigned when this runs.
	  String HOST = TemporalFly.instance.getConfig().getString("MySQL.host"), DATABASE = TemporalFly.instance.getConfig().getString("MySQL.database"), USER = TemporalFly.instance.getConfig().getString("MySQL.user"), PASSWORD = TemporalFly.instance.getConfig().getString("MySQL.password");
	  mysql = new MySQL(HOST, DATABASE, USER, PASSWORD);
	  mysql.update("CREATE TABLE IF NOT EXISTS Stats(UUID varchar(64), Time int);");
	}
  public static boolean playerExists(String uuid) {
    try {
      ResultSet rs = MySQL_Methods.mysql.query("SELECT * FROM Stats WHERE UUID= '" + uuid + "'");
       
      if (!rs.next())
        return false;  
      return (rs.getString("UUID")) != null;
    }
    catch (SQLException e) {
      // A SQLException is printed and the UUID is then reported as not existing.
      e.printStackTrace();
    } 
    return false;
  }
  
  public static void createPlayer(String uuid) {
    if (!playerExists(uuid))
      mysql.update("INSERT INTO Stats(UUID, Time) values ('" + uuid + "', '" + 0 + "');"); 
  }
  
  public static Integer getTime(String uuid) {
    Integer i = 0;
    if (playerExists(uuid)) {
      try {
        ResultSet rs = MySQL_Methods.mysql.query("SELECT * FROM Stats WHERE UUID= '" + uuid + "'");
        rs.next();
        i = rs.getInt("Time");
      } catch (SQLException e) {
        e.printStackTrace();
      } 
    } else {
      createPlayer(uuid);
      // After createPlayer the row holds Time 0, and the result of this second call is not used,
      // so a new UUID returns the initial 0.
      getTime(uuid);
    } 
    return i;
  }

public static ArrayList<String> getUUIDS() {

	  ArrayList<String> uuids = new ArrayList<String>();
	    // Any exception stops the read, and the UUIDs gathered so far are returned, which may be
	    // an empty list.
	    try (Statement sta = mysql.getConnection().createStatement()) {
	      ResultSet rs = sta.executeQuery("SELECT * FROM Stats");
	      while (rs.next())
	        uuids.add(rs.getString("UUID")); 
	    } catch (Exception e) {}
	    
	    return uuids;

}

public static ArrayList<String> getValues() {

	  ArrayList<String> times = new ArrayList<String>();
	    try (Statement sta = mysql.getConnection().createStatement()) {
	      ResultSet rs = sta.executeQuery("SELECT * FROM Stats");
	      // kept in the same order as getUUIDS, parsed back to numbers when loading
	      while (rs.next())
	        times.add(String.valueOf(rs.getInt("Time"))); 
	    } catch (Exception e) {}
	    
	    return times;

}

  public static void setTime(String uuid, Integer time) {
    if (playerExists(uuid)) {
      mysql.update("UPDATE Stats SET Time= '" + time + "' WHERE UUID= '" + uuid + "';");
    } else {
      createPlayer(uuid);
      // createPlayer has just inserted the row, so this second call takes the UPDATE branch.
      setTime(uuid, time);
    } 
  }

  }
