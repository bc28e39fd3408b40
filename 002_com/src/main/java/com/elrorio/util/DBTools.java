package com.elrorio.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Set of utility methods to deal with JDBC.
 *
 * @see java.sql.Connection
 */
public final class DBTools
{

  private static final String[] messages = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))  };

  public static void initDriver(final String driver)
  {
    try
    {
      Class.forName(driver);
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public static Connection getConnection(final String url, final String username, final String password)
    throws SQLException
  {
    return DriverManager.getConnection(url, username, password);
  }

  /**
   * Closes a connection with the suitable exception handling, logs a warning message when the connection
   * close fails.
   *
   * @param connection a <code>Connection</code> object holding a connection
   */
  public static void close(final Connection connection)
  {
    if (null == connection)
    {
      return;
    }
    try
    {
      connection.close();
    }
    catch (Exception e)
    {
      Logger.getLogger(messages[1]).log(Level.WARNING, messages[4], e);
    }
  }

  /**
   * Closes a statement with the suitable exception handling, logs a warning message when the statement
   * close fails.
   *
   * @param statement a <code>Statement</code> object holding a statement
   */
  public static void close(final Statement statement)
  {
    if (null == statement)
    {
      return;
    }
    try
    {
      statement.close();
    }
    catch (Exception e)
    {
      Logger.getLogger(messages[1]).log(Level.WARNING, messages[0], e);
    }
  }

  /**
   * Closes a <code>ResultSet</code> with the suitable exception handling, logs a warning message when the
   * close operation fails.
   *
   * @param resultSet a <code>ResultSet</code> object holding a result set
   */
  public static void close(final ResultSet resultSet)
  {
    if (null == resultSet)
    {
      return;
    }
    try
    {
      resultSet.close();
    }
    catch (Exception e)
    {
      Logger.getLogger(messages[1]).log(Level.WARNING, messages[3], e);
    }
  }

  /**
   * Rollback a transaction, simply by delegating to the underlying connection and apply suitable exception handling.
   * A failed rollback is logged as a warning.
   *
   * @param connection a <code>Connection</code> object holding the connection
   */
  public static void rollback(final Connection connection)
  {
    if (null == connection)
    {
      return;
    }
    try
    {
      connection.rollback();
    }
    catch (Throwable t)
    {
      Logger.getLogger(messages[1]).log(Level.WARNING, messages[2], t);
    }
  }

  public static void close(final ResultSet resultSet, final Statement statement, final Connection connection)
  {
    close(resultSet);
    close(statement);
    close(connection);
  }

  private DBTools()
  {
  }

  private static char[] decodeChars(final String s)
  {
    final char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 21;
    }
    return chars;
  }

  private static String decodeString(final char[] chars)
  {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++)
    {
      int mask;
      char c = chars[i];
      switch (i % 5)
      {
        case 0:
          mask = 15;
          break;
        case 1:
          mask = 115;
          break;
        case 2:
          mask = 119;
          break;
        case 3:
          mask = 100;
          break;
        default:
          mask = 21;
          break;
      }
      chars[i] = (char)(c ^ mask);
    }

    return new String(chars) .intern();
  }

}
