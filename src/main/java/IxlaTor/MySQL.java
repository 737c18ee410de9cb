package IxlaTor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One JDBC connection to the MySQL server on host, port 3306. Errors are printed, as in
 * MySQL_Methods.
 */
public class MySQL {

  private Connection connection;

  public MySQL(String host, String database, String user, String password) {
    try {
      connection = DriverManager.getConnection("jdbc:mysql://" + host + ":3306/" + database, user, password);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public void update(String sql) {
    try {
      connection.createStatement().executeUpdate(sql);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public ResultSet query(String sql) {
    try {
      return connection.createStatement().executeQuery(sql);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  public Connection getConnection() {
    return connection;
  }
}
