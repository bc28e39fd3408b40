/*
 * Authenticates an exchange event's user name and password against a database table reached
 * through a pooled DataSource. The constructor builds the pool from the workflow's URI and
 * credentials, keeps the table name, hasher and mode, and then registers the handler with the
 * event manager through bindEvents. handle borrows a connection and runs the prepared query from
 * createStatement; any returned row counts as a successful login. After a login it runs a
 * RenameWorkflow, then the optional datastore step, and marks the event handled. All string
 * constants are filled once by the static initializer through prepareChars and decryptChars.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.Hasher;

import com.elrorio.inet.ExceptionFailure;
import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.mft.RenameWorkflow;
import com.elrorio.inet.mft.ServiceException;
import com.elrorio.inet.mft.datastore.ServerContext;
import com.elrorio.util.RegexpFilter;

import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.mft.audit.logging.TransferQuotaListener;
import com.elrorio.inet.mft.common.ServiceFailure;
import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DatastoreSettings;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.HandleException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.sql.DataSource;

/**
 * <p> Handles incoming authentication events with a query on a
 * data source. </p>
 *
 * <p> This handler will authenticate using an SQL query on an SQL
 * database. </p>
 */
public class DataSourceAuthenticationHandler extends AbstractMftComponent implements RequestHandler {

  public static final String defaultMode;

  /** <p> Mode in which the alternative statement form is used. </p> */
  public static final String alternativeMode;

  /**
   * Kept after the pool is created so that configure can read back the URI, user name and password
   * it was built with.
   */
  private final PooledDataSourceFactory dataSourceFactory;
  private final DataSource              dataSource;
  private final String                  tableName;
  private final DatastoreSettings       datastoreSettings;
  private final Hasher                  hasher;
  /**
   * createStatement only compares this against alternativeMode, so any other value, defaultMode
   * included, selects the ordinary statement form.
   */
  private final String                  mode;

  /**
   * The pool is created before the table name is checked, so a blank table name fails only after
   * the pool already exists; bindEvents comes last so the handler is registered only once every
   * field is set.
   */
  public DataSourceAuthenticationHandler(MftDomain domain, Workflow workflow) throws Exception {
    super(domain);

    dataSourceFactory = new PooledDataSourceFactory(workflow.getUri(), workflow.getUsername(), workflow.getPassword());
    dataSource = dataSourceFactory.create();
    tableName = workflow.getTableName();

    Assert.isValidString(tableName);

    datastoreSettings = workflow.getDatastoreSettings();
    hasher = workflow.getHasher();
    mode = workflow.getMode();

    logger.log(Level.INFO, strings[0] + eventManager);
    bindEvents();
  }

  /**
   * Copies the handler's stored settings back into the listener, the reverse of what the
   * constructor read from the workflow.
   */
  public void configure(EventListener2 listener) {
    listener.setUri(dataSourceFactory.getUri());
    listener.setUsername(dataSourceFactory.getUsername());
    listener.setPassword(dataSourceFactory.getPassword());
    listener.setTableName(tableName);
    listener.setDatastoreSettings(datastoreSettings);
    listener.setHasher(hasher);
    listener.setMode(mode);
  }

  // RequestHandler

  public void handle(ExchangeEvent event) {
    // These start as null so the finally block can close whichever of the three resources were
    // actually opened.
    Connection        connection = null;
    PreparedStatement statement  = null;
    ResultSet         rs         = null;

    try {
      connection = dataSource.getConnection();
      statement = createStatement(event, connection);
      rs = statement.executeQuery();

      // Only the first row is inspected: one match is enough and extra rows are ignored, while no
      // row raises ServiceFailure, which the catch below reports as a ProtocolException.
      if (rs.next()) {
        // Runs before the datastore step and setHandled, so if it throws, the event is reported as
        // a failure rather than handled.
        new RenameWorkflow(eventManager, null, event.getValue().toCharArray()).execute();
        runDatastoreOperation(event, rs);
        event.setHandled();
      } else {
        throw new ServiceFailure();
      }
    } catch (ServiceFailure e) {
      event.setFailure(new ProtocolException());
    } catch (ServiceException e) {
      event.setFailure(new ConnectionLimitException());
    } catch (Exception e) {
      logger.log(Level.INFO, strings[3], e);
      event.setFailure(new ExceptionFailure(e));
    } finally {
      // Runs on success and on every failure path, closing in the reverse order of opening.
      DBTools.close(rs, statement, connection);
    }
  }

  public String toString() {
    return strings[2];
  }

  // === [ PROTECTED INSTANCE METHODS ] =======================================

  protected synchronized void bindEvents() {
    super.bindEvents();
    // The event class is loaded on first use and cached in the static eventClass, so every
    // instance after the first reuses it.
    eventManager.bind((eventClass == null ? (eventClass = loadClass(strings[1])) : eventClass), this);
  }

  protected synchronized void unbindEvents() {
    // Unbinding mirrors bindEvents in reverse: this handler's binding is removed before the
    // superclass unbinds.
    eventManager.unbind((eventClass == null ? (eventClass = loadClass(strings[1])) : eventClass), this);
    super.unbindEvents();
  }

  /**
   * <p> Utility method to create a <code>PreparedStatement</code>
   * that looks up the user name and the password, hashed if a
   * hasher is set. </p>
   *
   * @param event      the request event.
   * @param connection the SQL database connection.
   * @return a new <code>PreparedStatement</code>.
   * @throws SQLException if the statement cannot be created.
   */
  private PreparedStatement createStatement(ExchangeEvent event, Connection connection) throws SQLException {
    String name = event.getName();
    String value = event.getValue();

    // The user name is passed to the hasher along with the password, so the stored column must
    // hold the hash produced from that same pair.
    if (hasher != null) {
      value = hasher.createHash(name, value);
    }

    // The builder collects two parameters, the user name and the password (hashed or raw), which
    // it binds into the generated statement.
    TransferQuotaListener builder = new TransferQuotaListener();

    builder.addParameter(new QueryParameter(usernameAttribute, name));
    builder.addParameter(new QueryParameter(passwordAttribute, value));

    return alternativeMode.equals(mode) ? builder.createAlternativeStatement(tableName, connection) : builder.createStatement(tableName, connection);
  }

  /**
   * <p> Utility method to handle the post-login data store
   * operation. </p>
   *
   * @param event     the request event.
   * @param resultSet the query result.
   * @throws HandleException if an error occurs.
   */
  private void runDatastoreOperation(ExchangeEvent event, ResultSet resultSet) throws HandleException {
    // The step is a no-op unless the event asks for it and datastore settings were configured.
    if (event.isRequired() && (datastoreSettings != null)) {
      // Rows from the login query are passed on through a filter that applies filterPattern
      // together with the user name.
      FilteredResultSet fResultSet = new FilteredResultSet(resultSet, new RegexpFilter(filterPattern, event.getName()));
      ServerContext     handler    = new ServerContext(eventManager, event.getName(), event.getValue(), fResultSet, datastoreSettings);

      handler.execute();
    }
  }

  private static final String usernameAttribute;
  private static final String passwordAttribute;

  /**
   * <p> Pattern of the user name filter applied to the query
   * results. </p>
   */
  private static final String filterPattern;
  static Class                eventClass;
  private static final String strings[];

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps it as the
   * cause, so bindEvents and unbindEvents need not declare a checked exception.
   */
  static Class loadClass(String className) {
    Class clazz;

    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
    }

    return clazz;
  }

  static {
    // Each static constant is assigned exactly once here; the strings array is published only
    // after all four entries are filled.
    String as[] = new String[4];
    passwordAttribute = decryptChars(prepareChars(""));
    filterPattern = decryptChars(prepareChars(""));
    defaultMode = decryptChars(prepareChars(""));
    alternativeMode = decryptChars(prepareChars(""));
    usernameAttribute = decryptChars(prepareChars(""));
    as[0] = decryptChars(prepareChars(""));
    as[1] = decryptChars(prepareChars(""));
    as[2] = decryptChars(prepareChars(""));
    as[3] = decryptChars(prepareChars(""));
    strings = as;
  }

  // decodes an obfuscated string constant
  private static char[] prepareChars(String text) {
    // A one-character input first has that character XORed with 0x61; inputs of any other length
    // pass through unchanged before decryptChars.
    char out[] = text.toCharArray();

    if (out.length == 1) {
      out[0] ^= 0x61;
    }

    return out;
  }

  /**
   * XORs each character, in place on the given array, with a key chosen by its index modulo 5; for
   * example index 6 gives 6 % 5 = 1 and key 7. The result is interned, so equal constants share
   * one instance.
   */
  private static String decryptChars(char chars[]) {
    char out[] = chars;

    for (int x = 0; x < out.length; x++) {
      int key;

      switch (x % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 7;
          break;
        case 2:
          key = 28;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 97;
          break;
      }

      out[x] = (char) (out[x] ^ key);
    }

    return new String(out).intern();
  }
}
