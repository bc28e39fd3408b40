/*
 * Keeps accounts and groups in a database over JDBC, storing each object as a serialized XML blob
 * keyed by its login or group name, and answers request objects that the MFT domain routes to it.
 * The constructor builds a pooled data source from the given config and then binds this instance
 * to the request event classes. Handlers borrow a connection, run prepared statements, fill in the
 * request or mark it handled, and close what they opened in a finally block. Writes turn
 * auto-commit off and commit once; on any Throwable they roll back and log. After a successful
 * commit they fire an update or delete event.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.util.serialization.Serializer;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.AccountDelegateEntry;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.SerializerFactory;
import com.elrorio.util.serialization.xml.XMLSerializer;
import com.elrorio.util.serialization.xml.XMLSerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.sql.DataSource;

/**
 * Implements one handler interface per request kind; the domain reaches these methods only after
 * bindEvents has registered this instance for the matching event classes.
 */
public final class JdbcDataStore extends AbstractMftComponent implements GroupListHandler, AccountCountHandler, AccountListRequest.Handler, AccountPutRequest.Handler, AccountDeleteRequest.Handler, GroupGetRequest.Handler, GroupListRequest.Handler, GroupPutRequest.Handler, GroupDeleteRequest.Handler, ConnectionTestRequest.Handler, AccountCreateRequest.Handler {

    /**
     * Shared by all instances; the static block registers the account and group delegates with
     * XMLSerializer so both types can be written out and read back.
     */
    private static final SerializerFactory serializerFactory;

    /**
     * The login is parameter 1 of the select and delete statements, and the insert takes the login
     * and then the blob.
     */
    private static final String selectAccountQuery;
    private static final String countAccountsQuery;
    private static final String selectAllAccountsQuery;
    private static final String insertAccountQuery;
    private static final String deleteAccountQuery;

    /**
     * Bind order differs between these two: the update takes the blob first and the name second,
     * the insert takes the name first and the blob second.
     */
    private static final String selectGroupQuery;
    private static final String selectAllGroupsQuery;
    private static final String insertGroupQuery;
    private static final String updateGroupQuery;
    private static final String deleteGroupQuery;

    private final PooledDataSourceFactory dataSourceFactory;
    /**
     * Pool built once from dataSourceFactory; getConnection also uses it as the lock that
     * serializes access to the pool.
     */
    private final PooledDataSourceFactory dataSource;
    /**
     * Kept only so getConnectionSettings can hand the settings back; connections come from the
     * pool, not from these fields.
     */
    private final String url;
    private final String username;
    private final String password;

    // cached event classes, resolved lazily by name
    static Class eventClass1;
    static Class eventClass2;
    static Class eventClass3;
    static Class eventClass4;
    static Class eventClass5;
    static Class eventClass6;
    static Class eventClass7;
    static Class eventClass8;
    static Class eventClass9;
    static Class eventClass10;
    static Class eventClass11;

    /**
     * Roles by index: 0 to 10 are event class names for bindEvents, 11 is the blob column label
     * read by every deserialize call, 12 the warning message, 13 the toString text, 14 the startup
     * log prefix.
     */
    private static final String[] strings;

    static {
        // Fills every query and table entry before the serializer factory and delegates are set
        // up, so all of them are ready before any instance exists.
        String[] table = new String[15];
        updateGroupQuery = decode(unmask(""));
        insertAccountQuery = decode(unmask(""));
        selectAllAccountsQuery = decode(unmask(""));
        selectAllGroupsQuery = decode(unmask(""));
        countAccountsQuery = decode(unmask(""));
        insertGroupQuery = decode(unmask(""));
        selectAccountQuery = decode(unmask(""));
        deleteGroupQuery = decode(unmask(""));
        selectGroupQuery = decode(unmask(""));
        deleteAccountQuery = decode(unmask(""));
        table[0] = decode(unmask(""));
        table[1] = decode(unmask(""));
        table[2] = decode(unmask(""));
        table[3] = decode(unmask(""));
        table[4] = decode(unmask(""));
        table[5] = decode(unmask(""));
        table[6] = decode(unmask(""));
        table[7] = decode(unmask(""));
        table[8] = decode(unmask(""));
        table[9] = decode(unmask(""));
        table[10] = decode(unmask(""));
        table[11] = decode(unmask(""));
        table[12] = decode(unmask(""));
        table[13] = decode(unmask(""));
        table[14] = decode(unmask(""));
        strings = table;
        serializerFactory = new XMLSerializerFactory();
        XMLSerializer.registerDelegate(new AccountDelegateEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
    }

    /**
     * Events are bound last, so no request can arrive before the pool exists; a failure in
     * create() propagates and no binding happens.
     */
    public JdbcDataStore(MftDomain context, DataSourceConfig config) throws Exception {
        super(context);
        url = config.getUrl();
        username = config.getUsername();
        password = config.getPassword();
        dataSourceFactory = new PooledDataSourceFactory(url, username, password);
        dataSource = dataSourceFactory.create();
        logger.log(Level.INFO, strings[14] + this.context);
        bindEvents();
    }

        /**
         * Copies the stored settings into the caller's object without opening a connection.
         */
        public void getConnectionSettings(ConnectionSettings connSettings) {
        connSettings.setUrl(url);
        connSettings.setUsername(username);
        connSettings.setPassword(password);
    }

    /**
     * When no row matches, the request is left as it was; errors are logged and swallowed, so the
     * caller cannot tell a failure from a missing account.
     */
    @Override
    public void lookupAccount(AccountGetRequest request) {
        Connection connection = null;
        try {
            connection = getConnection();
            Account account = findAccount(request.getLogin(), connection);
            if (account != null) {
                request.setAccount(account);
            }
        } catch (Throwable t) {
            logError(t);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Reads the first column of the first row; if the query fails or returns no row, the count
     * stays unset and the error is only logged.
     */
    @Override
    public void getAccountCount(AccountCountRequest request) {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            ps = connection.prepareStatement(countAccountsQuery);
            rs = ps.executeQuery();
            rs.next();
            request.setCount(rs.getInt(1));
        } catch (Throwable t) {
            logError(t);
        } finally {
            DBTools.close(rs, ps, connection);
        }
    }

    /**
     * Each row's blob column is deserialized into an Account; setAccounts is reached only if every
     * row reads, so any failure leaves the request without a list.
     */
    @Override
    public void listAccounts(AccountListRequest request) {
        int controlState = AccountGetRequest.controlState;
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            ps = connection.prepareStatement(selectAllAccountsQuery);
            rs = ps.executeQuery();
            List<Account> accounts = new ArrayList<Account>();
            while (rs.next()) {
                accounts.add(deserializeAccount(rs.getBinaryStream(strings[11])));
                if (controlState != 0) {
                    break;
                }
            }
            request.setAccounts(accounts.toArray(new Account[accounts.size()]));
        } catch (Throwable t) {
            logError(t);
        } finally {
            DBTools.close(rs, ps, connection);
        }
    }

    /**
     * saveAccount deletes and then inserts, so auto-commit is turned off to keep both steps in one
     * transaction; the event carries the request's account and is fired only after commit.
     */
    @Override
    public void updateAccount(AccountPutRequest request) {
        Connection connection = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            saveAccount(request.getAccount(), connection);
            connection.commit();
            request.setHandled();
            new AccountUpdatedEvent(context, request.getAccount()).fire();
        } catch (Throwable t) {
            rollbackAndLog(connection, t);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * When no row matches, nothing is deleted, but the request is still marked handled and the
     * event is fired with a null account.
     */
    @Override
    public void deleteAccount(AccountDeleteRequest request) {
        Connection connection = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            Account account = findAccount(request.getLogin(), connection);
            if (account != null) {
                removeAccount(request.getLogin(), connection);
            }
            connection.commit();
            request.setHandled();
            new AccountDeletedEvent(context, account).fire();
        } catch (Throwable t) {
            rollbackAndLog(connection, t);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Lookup and creation share one connection; commit and the update event happen only on the
     * create path, so an existing account is returned untouched. The request is not marked handled
     * here.
     */
    public void getOrCreateAccount(AccountCreateRequest request) {
        Connection connection = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            Account account = findAccount(request.getLogin(), connection);
            if (account == null) {
                // The factory receives the domain, login, password and properties from the
                // request; the new account is saved before it is published to the request.
                account = request.getAccountFactory().createAccount(context, request.getLogin(), request.getPassword(),
                        request.getProperties());
                saveAccount(account, connection);
                connection.commit();

                new AccountUpdatedEvent(context, account).fire();
            }
            request.setAccount(account);
        } catch (Throwable t) {
            rollbackAndLog(connection, t);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Mirrors lookupAccount: no match leaves the request unchanged, and errors are logged rather
     * than reported.
     */
    @Override
    public void lookupGroup(GroupGetRequest request) {
        Connection connection = null;
        try {
            connection = getConnection();
            Group group = findGroup(request.getName(), connection);
            if (group != null) {
                request.setGroup(group);
            }
        } catch (Throwable t) {
            logError(t);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Reads groups from the same blob column label as accounts; a failure on any row means
     * setGroups is never called.
     */
    @Override
    public void listGroups(GroupListRequest request) {
        int controlState = AccountGetRequest.controlState;
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            ps = connection.prepareStatement(selectAllGroupsQuery);
            rs = ps.executeQuery();
            List<Group> groups = new ArrayList<Group>();
            while (rs.next()) {
                groups.add(deserializeGroup(rs.getBinaryStream(strings[11])));
                if (controlState != 0) {
                    break;
                }
            }
            request.setGroups(groups.toArray(new Group[groups.size()]));
        } catch (Throwable t) {
            logError(t);
        } finally {
            DBTools.close(rs, ps, connection);
        }
    }

    /**
     * Upsert: an existing group is rewritten with the update statement, otherwise a row is
     * inserted; both paths run inside one transaction opened by the auto-commit switch.
     */
    @Override
    public void updateGroup(GroupPutRequest request) {
        Group group = request.getGroup();
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            Group found = findGroup(group.getName(), connection);
            if (found != null) {
                ps = connection.prepareStatement(updateGroupQuery);
                InputStream serialized = serializeGroup(group);
                // For a ByteArrayInputStream, available() is the full remaining byte count, so it
                // serves as the stream length the driver needs.
                ps.setBinaryStream(1, serialized, serialized.available());
                ps.setString(2, group.getName());
                ps.executeUpdate();
            } else {
                ps = connection.prepareStatement(insertGroupQuery);
                ps.setString(1, group.getName());
                InputStream serialized = serializeGroup(group);
                ps.setBinaryStream(2, serialized, serialized.available());
                ps.executeUpdate();
            }
            connection.commit();
            request.setHandled();
            new GroupUpdatedEvent(context, group).fire();
        } catch (Throwable t) {
            rollbackAndLog(connection, t);
        } finally {
            // No result set is opened in this method, so null is passed in its slot.
            DBTools.close(null, ps, connection);
        }

    }

    /**
     * removeGroup detaches accounts before deleting the row, all on this connection, so a rollback
     * undoes both; as with accounts, a missing group still fires the event with null.
     */
    @Override
    public void deleteGroup(GroupDeleteRequest request) {
        Connection connection = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            Group group = findGroup(request.getName(), connection);
            if (group != null) {
                removeGroup(request.getName(), connection);
            }
            connection.commit();
            request.setHandled();
            new GroupDeletedEvent(context, group).fire();
        } catch (Throwable t) {
            rollbackAndLog(connection, t);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Runs the count query as a probe; unlike the other handlers it reports failures through
     * request.setError instead of the log.
     */
    @Override
    public void testConnection(ConnectionTestRequest request) {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = getConnection();
            ps = connection.prepareStatement(countAccountsQuery);
            rs = ps.executeQuery();
            rs.next();
            request.setHandled();
        } catch (Throwable t) {
            request.setError(t);
        } finally {
            DBTools.close(rs, ps, connection);
        }
    }

    /**
     * Returns fixed text from the table rather than anything about the connection.
     */
    public String toString() {
        return strings[13];
    }

    /**
     * Registers the parent's bindings first, then this instance for each of the eleven event
     * classes; each class field is filled by classFor on first use and reused after that.
     * Synchronized so concurrent bind and unbind calls do not race on those fills.
     */
    protected synchronized void bindEvents() {
        int controlState = AccountGetRequest.controlState;
        super.bindEvents();
        context.bind(eventClass1 == null ? (eventClass1 = classFor(strings[3])) : eventClass1, this);
        context.bind(eventClass2 == null ? (eventClass2 = classFor(strings[4])) : eventClass2, this);
        context.bind(eventClass3 == null ? (eventClass3 = classFor(strings[7])) : eventClass3, this);
        context.bind(eventClass4 == null ? (eventClass4 = classFor(strings[2])) : eventClass4, this);
        context.bind(eventClass5 == null ? (eventClass5 = classFor(strings[8])) : eventClass5, this);
        context.bind(eventClass6 == null ? (eventClass6 = classFor(strings[9])) : eventClass6, this);
        context.bind(eventClass7 == null ? (eventClass7 = classFor(strings[10])) : eventClass7, this);
        context.bind(eventClass8 == null ? (eventClass8 = classFor(strings[6])) : eventClass8, this);
        context.bind(eventClass9 == null ? (eventClass9 = classFor(strings[0])) : eventClass9, this);
        context.bind(eventClass10 == null ? (eventClass10 = classFor(strings[5])) : eventClass10, this);
        context.bind(eventClass11 == null ? (eventClass11 = classFor(strings[1])) : eventClass11, this);
        if (Event.controlFlag) {
            controlState++;
            AccountGetRequest.controlState = controlState;
        }
    }

    /**
     * Undoes bindEvents in the same class order and releases the parent's bindings last, the
     * reverse of binding.
     */
    protected synchronized void unbindEvents() {
        int controlState = AccountGetRequest.controlState;
        context.unbind(eventClass1 == null ? (eventClass1 = classFor(strings[3])) : eventClass1, this);
        context.unbind(eventClass2 == null ? (eventClass2 = classFor(strings[4])) : eventClass2, this);
        context.unbind(eventClass3 == null ? (eventClass3 = classFor(strings[7])) : eventClass3, this);
        context.unbind(eventClass4 == null ? (eventClass4 = classFor(strings[2])) : eventClass4, this);
        context.unbind(eventClass5 == null ? (eventClass5 = classFor(strings[8])) : eventClass5, this);
        context.unbind(eventClass6 == null ? (eventClass6 = classFor(strings[9])) : eventClass6, this);
        context.unbind(eventClass7 == null ? (eventClass7 = classFor(strings[10])) : eventClass7, this);
        context.unbind(eventClass8 == null ? (eventClass8 = classFor(strings[6])) : eventClass8, this);
        context.unbind(eventClass9 == null ? (eventClass9 = classFor(strings[0])) : eventClass9, this);
        context.unbind(eventClass10 == null ? (eventClass10 = classFor(strings[5])) : eventClass10, this);
        context.unbind(eventClass11 == null ? (eventClass11 = classFor(strings[1])) : eventClass11, this);
        super.unbindEvents();
        if (controlState != 0) {
            Event.controlFlag = !Event.controlFlag;
        }
    }

    /**
     * Only the checkout is serialized on the pool's monitor; the returned connection is used
     * outside the lock.
     */
    private Connection getConnection() throws SQLException {
        Connection conn;
        synchronized (dataSource) {
            conn = dataSource.getConnection();
        }
        return conn;
    }


    /**
     * rs.next() is not checked; getRow() returns 0 when there is no current row, so an empty
     * result yields null and only the first row is ever read. The caller's connection is left open
     * for it to close.
     */
    private Account findAccount(String login, Connection connection) throws SQLException, IOException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(selectAccountQuery);
            ps.setString(1, login);
            rs = ps.executeQuery();
            rs.next();
            return rs.getRow() != 0 ? deserializeAccount(rs.getBinaryStream(strings[11])) : null;
        } finally {
            DBTools.close(rs, ps, null);
        }
    }

    /**
     * Same pattern as findAccount, keyed by group name and returning null when no row is current.
     */
    private Group findGroup(String name, Connection connection) throws SQLException, IOException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(selectGroupQuery);
            ps.setString(1, name);
            rs = ps.executeQuery();
            rs.next();
            return rs.getRow() != 0 ? deserializeGroup(rs.getBinaryStream(strings[11])) : null;
        } finally {
            DBTools.close(rs, ps, null);
        }
    }

    /**
     * A blob holding some other type fails the cast with ClassCastException, which the calling
     * handlers catch as a Throwable.
     */
    private Account deserializeAccount(InputStream input) throws IOException {
        return (Account) serializerFactory.getDeserializer(input).deserialize();
    }

    /**
     * The serializer is closed before toByteArray copies the buffer, so the stream returned holds
     * whatever the serializer wrote up to its close.
     */
    private InputStream serializeAccount(Account account) throws IOException {
        ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
        Serializer serializer = serializerFactory.getSerializer(dataOut);
        serializer.serialize(account);
        serializer.close();
        return new ByteArrayInputStream(dataOut.toByteArray());
    }

    private Group deserializeGroup(InputStream input) throws IOException {
        return (Group) serializerFactory.getDeserializer(input).deserialize();
    }

    private InputStream serializeGroup(Group group) throws IOException {
        ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
        Serializer serializer = serializerFactory.getSerializer(dataOut);
        serializer.serialize(group);
        serializer.close();
        return new ByteArrayInputStream(dataOut.toByteArray());
    }

    /**
     * Deletes by login; a login with no row affects zero rows and is not treated as an error.
     */
    private void removeAccount(String login, Connection connection) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(deleteAccountQuery);
            ps.setString(1, login);
            ps.executeUpdate();
        } finally {
            DBTools.close(ps);
        }
    }

    /**
     * Delete followed by insert makes this an upsert; callers turn auto-commit off first so the
     * row is never missing between the two statements for other readers.
     */
    private void saveAccount(Account account, Connection connection) throws IOException, SQLException {
        PreparedStatement ps = null;
        try {
            removeAccount(account.getLogin(), connection);
            ps = connection.prepareStatement(insertAccountQuery);
            ps.setString(1, account.getLogin());
            InputStream serialized = serializeAccount(account);
            ps.setBinaryStream(2, serialized, serialized.available());
            ps.executeUpdate();
        } finally {
            DBTools.close(ps);
        }
    }

    /**
     * Accounts are detached before the group row goes, on the same connection, so both changes
     * commit or roll back together.
     */
    private void removeGroup(String name, Connection connection) throws SQLException, IOException {
        detachAccountsFromGroup(name, connection);
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(deleteGroupQuery);
            ps.setString(1, name);
            ps.executeUpdate();
        } finally {
            DBTools.close(ps);
        }
    }

    /**
     * listAccounts opens its own connection, so it reads committed rows rather than this
     * transaction's pending changes. Each matching account gets a null group name and is rewritten
     * on the caller's connection. Example: deleting "ops" clears an account whose group is "ops",
     * while an account with a null group is skipped because equals(null) is false.
     */
    private void detachAccountsFromGroup(String groupName, Connection connection) throws SQLException, IOException {
        int controlState = AccountGetRequest.controlState;
        AccountListRequest request = new AccountListRequest(context);
        listAccounts(request);
        for (Account account : request.getAccounts()) {
            if (groupName.equals(account.getGroupName())) {
                account.setGroupName(null);
                saveAccount(account, connection);
            }
            if (controlState != 0) {
                break;
            }
        }
    }    

    /**
     * Rolls back before logging so the connection is reset before the finally block closes it.
     */
    private void rollbackAndLog(Connection connection, Throwable throwable) {
        DBTools.rollback(connection);
        logError(throwable);
    }

    /**
     * Every swallowed error goes through here as a WARNING with the same message and the throwable
     * attached.
     */
    private void logError(Throwable throwable) {
        logger.log(Level.WARNING, strings[12], throwable);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so the
     * inline lazy lookups in bindEvents and unbindEvents need no checked-exception handling.
     */
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // first step of decoding the stored string table
    private static char[] unmask(String text) {
        // Only a one-character input is XORed here, with 0x4d; longer input passes through
        // unchanged, and decode then works on every character either way.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // xors each char with a five-value rotating key
    private static String decode(char[] chars) {
        // The key depends on the index modulo 5: index 7 gives 7 % 5 = 2 and key 111, while index
        // 5 wraps back to remainder 0 and key 95.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
