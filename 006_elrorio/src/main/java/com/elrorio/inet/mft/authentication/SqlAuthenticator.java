/*
 * Authenticates an exchange event by running a configured SQL query on a pooled data source, with
 * the user name and password as parameters; the password is hashed first when a Hasher is set. The
 * login succeeds when the query returns at least one row. The raw password then goes through
 * CredentialCheck, and when the event flag is set and a data store exists, the matched row,
 * wrapped in a filter, feeds an AccountCreateRequest. The pool is created once in the constructor
 * and shared by every call. The result set, statement and connection are closed in finally
 * whatever the outcome.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.ApplyTask;
import com.elrorio.inet.AuthenticationFailure;
import com.elrorio.inet.CredentialCheckFailure;
import com.elrorio.inet.mft.CredentialCheck;
import com.elrorio.inet.mft.CredentialCheckException;
import com.elrorio.inet.mft.datastore.AccountCreateRequest;
import com.elrorio.util.RegexpFilter;

import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.AccountTemplate;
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


public class SqlAuthenticator extends AbstractMftComponent implements ExchangeEventHandler {

    /**
     * Public constants; userRole is compared with passwordMode to choose between a call and a
     * plain statement.
     */
    public static final String adminRole;
    public static final String userRole;
    private static final String filterRegex;
    /**
     * Column names under which the user name and the password are added as query parameters.
     */
    private static final String userNameColumn;
    private static final String passwordColumn;
    /**
     * Keeps the URI, user name and password so writeSettings can report them. dataSource is the
     * object it created, which hands out connections.
     */
    private final PooledDataSourceFactory dataSourceFactory;
    private final PooledDataSourceFactory dataSource;
    private final String query;
    private final AccountTemplate dataStore;
    /**
     * Optional; when null the password is sent to the query as given.
     */
    private final Hasher hasher;
    private final String passwordMode;
    static Class eventClass;
    /**
     * Entries: 0 is the event class name, 1 and 3 are log texts, 2 is the toString result.
     */
    private static final String[] strings;

    // constants are stored masked and decoded when the class is loaded
    static {
        String[] values = new String[4];
        userRole       = decode(unmask(""));
        filterRegex    = decode(unmask(""));
        userNameColumn = decode(unmask(""));
        adminRole      = decode(unmask(""));
        passwordColumn = decode(unmask(""));
        values[0] = decode(unmask(""));
        values[1] = decode(unmask(""));
        values[2] = decode(unmask(""));
        values[3] = decode(unmask(""));
        strings = values;
    }

    /**
     * Declares Exception because creating the pool can fail. In that case bindEvents is never
     * reached, so no handler is registered.
     */
    public SqlAuthenticator(MftDomain domain, SqlSettings settings) throws Exception {
        super(domain);
        dataSourceFactory = new PooledDataSourceFactory(settings.getUri(), settings.getUsername(), settings.getPassword());
        dataSource        = dataSourceFactory.create();
        query             = settings.getQuery();
        Assert.isValidString(query);
        dataStore         = settings.getDataStore();
        hasher            = settings.getHasher();
        passwordMode      = settings.getPasswordMode();
        logger.log(Level.INFO, strings[1] + context);
        bindEvents();
    }

    /**
     * Connection details are read back from the factory, since this class keeps no copy of its
     * own.
     */
    public void writeSettings(SqlSettingsBuilder settings) {
        settings.setUri(dataSourceFactory.getUri());
        settings.setUsername(dataSourceFactory.getUsername());
        settings.setPassword(dataSourceFactory.getPassword());
        settings.setQuery(query);
        settings.setDataStore(dataStore);
        settings.setHasher(hasher);
        settings.setPasswordMode(passwordMode);
    }

    /**
     * The three resources start as null, so finally can close whatever was opened before a
     * failure.
     */
    public void handle(ExchangeEvent event) {
        Connection dbConnection    = null;
        PreparedStatement sqlQuery = null;
        ResultSet queryResultSet   = null;

        try {
            dbConnection      = dataSource.getConnection();
            sqlQuery          = prepareQuery(event, dbConnection);
            queryResultSet    = sqlQuery.executeQuery();

            // No matching row means the credentials were rejected. Only the first row matters, and
            // the cursor stays on it for applyResults.
            if (!queryResultSet.next()) {
                throw new ServiceErrorEvent();
            }

            // Checks the raw secondary value, not the hash that was sent to the database.
            new CredentialCheck(context, null, event.getSecondary().toCharArray()).perform();
            applyResults(event, queryResultSet);
            event.setHandled();
        } catch (ServiceErrorEvent ex) {
            event.setError(new AuthenticationFailure());
        } catch (CredentialCheckException ex) {
            event.setError(new CredentialCheckFailure());
        } catch (Exception ex) {
            logger.log(Level.INFO, strings[3], ex);
            event.setError(new ApplyTask(ex));
        } finally {
            // Closes in reverse order of opening; any of the three may still be null if an earlier
            // step threw.
            DBTools.close(queryResultSet, sqlQuery, dbConnection);
        }
    }

    public String toString() {
        return strings[2];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // the event type is looked up by name once and cached
        context.bind(eventClass == null ? (eventClass = classForName(strings[0])) : eventClass, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        context.unbind(eventClass == null ? (eventClass = classForName(strings[0])) : eventClass, this);
        super.unbindEvents();
    }

    /**
     * Adds the user-name parameter and then the password parameter. The statement is built with
     * prepareCall only when passwordMode equals userRole; any other value, including a null
     * passwordMode, gives prepareStatement, because equals(null) is false.
     */
    private PreparedStatement prepareQuery(ExchangeEvent event, Connection dbConnection) throws SQLException {
        String userName  = event.getPrimary();
        String password  = event.getSecondary();

        // if hasher is present - create a digest, other pass the password as is
        if (hasher != null) {
            // The hasher receives the user name as well as the password.
            password = hasher.createHash(userName, password);
        }

        // instantiate query builder
        QueryBuilder queryBuilder = new QueryBuilder();

        // append user credential
        queryBuilder.addParameter(new QueryParameter(userNameColumn, userName));
        queryBuilder.addParameter(new QueryParameter(passwordColumn, password));

        // construct and return prepared statement
        return userRole.equals(passwordMode)
            ? queryBuilder.prepareCall(query, dbConnection)
            : queryBuilder.prepareStatement(query, dbConnection);
    }

    /**
     * The filter wraps the result set while it is still on the matched row, so the account request
     * reads that row. Nothing happens without the flag or a data store.
     */
    private void applyResults(ExchangeEvent event, ResultSet resultSet) throws HandleException {
        if (event.isFlag() && dataStore != null) {
            // wrap the result set with custom decorator
            PlaceholderResultSetFilter filter = new PlaceholderResultSetFilter(resultSet, new RegexpFilter(filterRegex, event.getPrimary()));
            AccountCreateRequest request = new AccountCreateRequest(context, event.getPrimary(), event.getSecondary(), filter, dataStore);
            request.execute();
        }
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the cause, so
     * bindEvents and unbindEvents need not declare it.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character input has its character XORed, here with 1.
     */
    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    /**
     * Key chosen by index mod 5, so index 9 gives 9 % 5 = 4 and the default key 1. The string is
     * interned.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
