/*
 * Authenticates an exchange event by opening a JDBC connection to the configured URL, using the
 * event's primary value as user and its secondary value as password, and closing that connection
 * straight away. Only when that succeeds does the secondary value go through a CredentialCheck,
 * and only after that, when the event's flag is set and a data store template exists, is an
 * AccountCreateRequest run. Failures are recorded on the event and are not thrown: a connection
 * failure becomes AuthenticationFailure, a failed check becomes CredentialCheckFailure, and
 * anything else is logged and wrapped in ApplyTask. The constructor binds the handler, and
 * unbindEvents removes it again.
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

import java.util.logging.Level;

public class DbConnectionAuthenticator extends AbstractMftComponent implements ExchangeEventHandler {

    /**
     * Pattern handed, together with the user name, to the RegexpFilter used when an account is
     * created.
     */
    private static final String filterRegex;
    private final String jdbcUrl;
    private final AccountTemplate dataStore;
    /**
     * Event type the handler binds to, resolved from strings[0] the first time either bind method
     * runs, then shared by every instance.
     */
    static Class eventClass;
    /**
     * Entries: 0 is the event class name, 1 and 2 are log texts, 3 is the toString result.
     */
    private static final String[] strings;

    // constants are stored masked and decoded when the class is loaded
    static {
        String[] values = new String[4];
        filterRegex = decode(unmask(""));
        values[0] = decode(unmask(""));
        values[1] = decode(unmask(""));
        values[2] = decode(unmask(""));
        values[3] = decode(unmask(""));
        strings = values;
    }

    /**
     * Fields are set and the URL is asserted before bindEvents runs, so no event reaches an
     * instance that is only half built. A null data store is allowed and only turns off account
     * creation.
     */
    public DbConnectionAuthenticator(MftDomain domain, DbConnectionSettings settings) {
        super(domain);
        jdbcUrl = settings.getJdbcUrl();
        Assert.isValidString(jdbcUrl);
        dataStore = settings.getDataStore();
        logger.log(Level.INFO, strings[1] + context);
        bindEvents();
    }

    /**
     * Writes back the two values the constructor read, so an equivalent component can be rebuilt
     * from the builder.
     */
    public void writeSettings(DbConnectionSettingsBuilder settings) {
        settings.setJdbcUrl(jdbcUrl);
        settings.setDataStore(dataStore);
    }

    /**
     * The steps run in order, and each throws to skip the rest, so setHandled is reached only when
     * all of them pass.
     */
    public void handle(ExchangeEvent event) {
        try {
            testConnection(event);
            new CredentialCheck(context, null, event.getSecondary().toCharArray()).perform();
            applyFilter(event);
            event.setHandled();
        } catch (ServiceErrorEvent ex) {
            event.setError(new AuthenticationFailure());
        } catch (CredentialCheckException ex) {
            event.setError(new CredentialCheckFailure());
        } catch (Exception ex) {
            logger.log(Level.INFO, strings[2], ex);
            event.setError(new ApplyTask(ex));
        }
    }

    public String toString() {
        return strings[3];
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
     * Any exception from opening or closing is collapsed into ServiceErrorEvent, and its cause is
     * dropped, so callers see only an authentication failure.
     */
    private void testConnection(ExchangeEvent event) throws ServiceErrorEvent {
        try {
            DBTools.getConnection(jdbcUrl, event.getPrimary(), event.getSecondary()).close();
        } catch (Exception ex) {
            throw new ServiceErrorEvent();
        }
    }

    /**
     * Does nothing unless the event flag is set and a data store template was configured.
     */
    private void applyFilter(ExchangeEvent event) throws Exception {
        if (event.isFlag() && dataStore != null) {
            RegexpFilter filter = new RegexpFilter(filterRegex, event.getPrimary());
            new AccountCreateRequest(context, event.getPrimary(), event.getSecondary(), filter, dataStore).execute();
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the cause, so the bind methods need not declare it.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character input has its character XORed with 0x57. Empty and longer inputs are
     * returned unchanged.
     */
    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index mod 5, so index 6 takes
     * case 1 and key 73. The result is interned, so equal constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
