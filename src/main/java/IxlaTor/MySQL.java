package IxlaTor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One JDBC connection to the MySQL server on host, port 3306. Errors are printed, as in
 * MySQL_Methods.
 */
public class MySQL {

  private Connection connection;

  /** The statement of the last query, closed by the next one; callers read each result first. */
  private Statement last;

  public MySQL(String host, String database, String user, String password) {
    try {
      connection = DriverManager.getConnection("jdbc:mysql://" + host + ":3306/" + database, user, password);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public void update(String sql) {
    try (Statement statement = connection.createStatement()) {
      statement.executeUpdate(sql);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public ResultSet query(String sql) {
    try {
      if (last != null)
        last.close();
      last = connection.createStatement();
      return last.executeQuery(sql);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  public Connection getConnection() {
    return connection;
  }
}
