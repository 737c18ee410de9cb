/*
 * End-to-end tests that drive the plug-in through console lines on a StandInServer and check what
 * it prints, whether players may fly and what the Stats table holds. Each test calls start to
 * build a fresh server, then uses run to feed it join, quit, command and placeholder lines, and
 * seconds to advance the scheduler by 20 ticks per second. All printed text goes into one buffer
 * that run and seconds empty after reading, so each assertion sees only the output of its own
 * lines. Expected messages come from the loaded plug-in's config through msg, so they follow
 * whatever config.yml holds.
 */
package main.djkingcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Runs the plug-in from target/classes as the stand-in server loads it, against the MariaDB that
 * .ci/mariadb sets up; each test starts with no Stats table.
 */
public class TemporalFlyTest {
  /**
   * println ends each printed line with this separator, so every expected string appends it.
   */
  private static final String NL = System.lineSeparator();
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private Connection db;
  private StandInServer server;
  private JavaPlugin plugin;

  @Before
  public void dropStats() throws Exception {
    // Dropping Stats before each test means the plug-in's enable has to create the table anew,
    // which the first test checks is then empty.
    db = DriverManager.getConnection("jdbc:mysql://localhost:3306/temporalfly", "temporalfly", "temporalfly");
    db.createStatement().execute("DROP TABLE IF EXISTS Stats");
  }

  /** A new server that runs the lines given, then loads and enables the plug-in; gives the log. */
  private String start(boolean placeholderAPI, String... before) throws Exception {
    server = new StandInServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
    // Removing the name before the load makes isPluginEnabled answer false during onEnable, so the
    // plug-in takes its not-installed path.
    if (!placeholderAPI)
      server.pluginManager.enabled.remove("MVdWPlaceholderAPI");
    // These lines run before the plug-in's listeners are registered, and their output is discarded
    // when run resets the buffer.
    run(before);
    plugin = server.load(new File("target/classes"));
    return run();
  }

  /** Runs console lines and gives what was printed. */
  private String run(String... lines) throws Exception {
    for (String line : lines)
      server.line(line);
    String printed = out.toString("UTF-8");
    // The reset makes the next call return only fresh output.
    out.reset();
    return printed;
  }

  private String seconds(int seconds) throws Exception {
    for (int i = 0; i < 20 * seconds; i++)
      server.tick();
    return run();
  }

  /** The message under Messages.KEY with its colours, and each placeholder, value pair filled. */
  private String msg(String key, String... pairs) {
    // Colour codes written with & in the config are expected in the output with the section sign
    // instead.
    String text = plugin.getConfig().getString("Messages." + key).replace("&", "§");
    // pairs must have an even length; an odd one throws ArrayIndexOutOfBoundsException at pairs[i
    // + 1].
    for (int i = 0; i < pairs.length; i += 2)
      text = text.replace(pairs[i], pairs[i + 1]);
    return text;
  }

  private boolean flying(String name) {
    // getPlayer gives null for a name that is not online, so this works only for online players.
    return Bukkit.getPlayer(name).getAllowFlight();
  }

  private int stored(String name) throws Exception {
    PreparedStatement select = db.prepareStatement("SELECT Time FROM Stats WHERE UUID = ?");
    select.setString(1, new Player(name, Collections.<String>emptyList()).getUniqueId().toString());
    ResultSet rs = select.executeQuery();
    // Fails the test when the player has no row.
    assertTrue(rs.next());
    return rs.getInt(1);
  }

  @Test
  public void enableCreatesStatsWritesConfigAndSaysWhatItLoaded() throws Exception {
    String log = start(false);
    assertTrue(log.contains("no players were found") && log.contains("MVdWPlaceholderAPI It is not installed"));
    assertTrue(server.placeholders.isEmpty());
    File config = new File(folder.getRoot(), "plugins/TemporalFly/config.yml");
    assertTrue(new String(Files.readAllBytes(config.toPath()), "UTF-8").contains("TiempoAgotado"));
    assertFalse(db.createStatement().executeQuery("SELECT * FROM Stats").next());
  }

  @Test
  public void joinLoadsStoredSecondsAndQuitSavesThem() throws Exception {
    start(true);
    run("join Ana", "join Bob", "fly set Ana 2");
    // Bob has no time yet, but joining has already given him a row that holds 0.
    assertEquals(0, stored("Bob"));
    assertFalse(flying("Bob"));
    seconds(1);
    run("quit Ana");
    // 2 minutes are 120 seconds; one second of ticks takes one off, and the quit saves the
    // remaining 119.
    assertEquals(119, stored("Ana"));
    // Only Ana's row holds 119 here, so this sets her stored time to 30 seconds while she is
    // offline, and the rejoin must read it back.
    PreparedStatement update = db.prepareStatement("UPDATE Stats SET Time = ? WHERE Time = ?");
    update.setInt(1, 30);
    update.setInt(2, 119);
    update.executeUpdate();
    run("join Ana");
    assertTrue(flying("Ana"));
    assertTrue(run("fly check Ana").contains("00:00:30"));
  }

  @Test
  public void flyTogglesWithTimeLeftOrOverride() throws Exception {
    start(true);
    run("join Ana", "join Bob", "join Cid tempfly.override", "fly set Ana 1");
    // fly set has already turned Ana's flight on, so the first toggle disables it.
    assertEquals("[Ana] " + msg("Jugador.FlyToggle.Disabled") + NL, run("Ana: fly"));
    assertEquals("[Ana] " + msg("Jugador.FlyToggle.Enabled") + NL, run("Ana: fly"));
    assertEquals("[Bob] " + msg("Jugador.FlyToggle.NoDisponesDeTiempo") + NL, run("Bob: fly"));
    assertEquals("[Cid] " + msg("Jugador.FlyToggle.Enabled") + NL, run("Cid: fly"));
    // Bob and Cid joined with no time, so the timer has nothing to end for them.
    assertEquals("[Ana] " + msg("Jugador.TiempoAviso", "%time%", "00:01:00") + NL, seconds(1));
    // Cid flies through tempfly.override even though he has no time.
    assertTrue(flying("Ana") && !flying("Bob") && flying("Cid"));
    assertEquals(msg("SoloConsola") + NL, run("fly"));
  }

  @Test
  public void setReplacesAndAddAddsMinutesAsSeconds() throws Exception {
    start(true);
    run("join Ana", "join Bob tempfly.set");
    // Ana's Enabled notice is expected before the sender and receiver messages.
    assertEquals("[Ana] " + msg("Jugador.FlyToggle.Enabled") + NL
        + "[Bob] " + msg("Jugador.AddFlyCommand.Sender", "%player%", "Ana", "%time%", "00:02:00") + NL
        + "[Ana] " + msg("Jugador.AddFlyCommand.Receiver", "%time%", "00:02:00") + NL, run("Bob: fly set Ana 2"));
    assertTrue(flying("Ana"));
    seconds(30);
    // 30 seconds off 2:00 leaves 1:30, and adding one minute gives 2:30; set then replaces that
    // with exactly 1:00.
    assertTrue(run("fly add Ana 1").contains("00:02:30"));
    assertTrue(run("fly set Ana 1").contains("00:01:00"));
  }

  @Test
  public void checkShowsTimeLeftOrNoFly() throws Exception {
    // Ana is online before the plug-in loads, so it has no time recorded for her.
    start(true, "join Ana");
    run("join Bob", "fly set Bob 61");
    assertEquals(msg("Jugador.NoFly", "%player%", "Ana") + NL, run("fly check Ana"));
    // 61 minutes are 3660 seconds, which show as 01:01:00.
    assertEquals(msg("Jugador.CheckFlyCommand", "%player%", "Bob", "%time%", "01:01:00") + NL, run("fly check Bob"));
  }

  @Test
  public void removeEndsFlightOnTheTimersNextRuns() throws Exception {
    start(true);
    run("join Ana", "fly set Ana 5");
    assertEquals(msg("Jugador.RemoveFlyCommand") + NL, run("fly remove Ana"));
    // After remove, the next second still warns with one second left, and the second after that
    // ends flight.
    assertEquals("[Ana] " + msg("Jugador.TiempoAviso", "%time%", "00:00:01") + NL, seconds(1));
    assertEquals("[Ana] " + msg("Jugador.TiempoAgotado") + NL, seconds(1));
    assertFalse(flying("Ana"));
  }

  @Test
  public void timerCountsOnlinePlayersDownWarnsAndEndsFlightOnce() throws Exception {
    start(true);
    run("join Ana", "join Bob", "fly set Ana 1", "fly set Bob 1", "quit Bob");
    // The first second warns at the full minute.
    assertEquals("[Ana] " + msg("Jugador.TiempoAviso", "%time%", "00:01:00") + NL, seconds(1));
    StringBuilder warnings = new StringBuilder();
    for (String s : Arrays.asList("30", "15", "05", "04", "03", "02", "01"))
      warnings.append("[Ana] ").append(msg("Jugador.TiempoAviso", "%time%", "00:00:" + s)).append(NL);
    // The next 65 seconds bring warnings at 30 and 15 seconds left, then at each second from 5
    // down to 1, and then a single end of flight; Bob is offline and gets none.
    assertEquals(warnings + "[Ana] " + msg("Jugador.TiempoAgotado") + NL, seconds(60) + seconds(5));
    assertFalse(flying("Ana"));
    run("stop");
    // Bob was offline throughout, so his 60 seconds are saved unchanged.
    assertEquals(60, stored("Bob"));
  }

  @Test
  public void placeholderShowsTimeLeftAndNothingAtZero() throws Exception {
    start(true);
    run("join Ana", "join Bob", "fly set Ana 2");
    // Bob's zero time gives an empty line, hence the two separators.
    assertEquals("Fly 00:02:00" + NL + NL, run("placeholder Ana tempfly_time", "placeholder Bob tempfly_time"));
  }

  @Test
  public void disableSavesEveryPlayerAndTheNextEnableLoadsThem() throws Exception {
    start(true);
    run("join Ana", "join Bob", "fly set Ana 2", "fly set Bob 3", "quit Bob", "fly set Ana 1", "stop");
    // stop saves Ana's last set of 1 minute as 60 seconds, while Bob keeps the 3 minutes saved
    // when he quit.
    assertEquals(60, stored("Ana"));
    assertEquals(180, stored("Bob"));
    // This second start uses the same folder and database without dropping Stats, so it must load
    // both rows.
    assertTrue(start(true).contains("has loaded 2 saved players."));
    run("join Ana");
    assertTrue(run("fly check Ana").contains("00:01:00"));
  }

  @Test
  public void timeFormatAndListPairing() {
    // 3725 = 3600 + 120 + 5 seconds.
    assertEquals("01:02:05", TemporalFlyBase.getHHMMSS(3725));
    // Two keys and one value cannot be paired, so this throws.
    assertThrows(IllegalArgumentException.class,
        () -> TemporalFlyBase.combineListsIntoOrderedMap(Arrays.asList("a", "b"), Arrays.asList("1")));
  }

  @Test
  public void mistakesSendNoOnlineOrNothing() throws Exception {
    start(true);
    run("join Ana", "join Bob");
    assertEquals(msg("Jugador.NoOnline") + NL, run("fly check Zed"));
    // Bob lacks tempfly.set and five is not a number, so neither line prints anything or grants
    // flight.
    assertEquals("", run("Bob: fly set Ana 5", "fly set Ana five"));
    assertFalse(flying("Ana"));
  }
}
