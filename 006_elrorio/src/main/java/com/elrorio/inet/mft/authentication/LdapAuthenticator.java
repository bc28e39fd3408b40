/*
 * Authenticates an exchange event against an LDAP server through JNDI. The constructor checks the
 * host, port and DN template, builds the provider URL once, and binds the handler. For each event,
 * testLogin binds as the DN made by putting the escaped user name into the template, with the
 * event's secondary value as password, and then lists the root. Only after a successful login does
 * the password go through CredentialCheck, and an account is created only when the event flag is
 * set and a data store exists. All failures are recorded on the event and are not thrown.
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
import com.elrorio.util.event.Event;
import com.elrorio.util.event.HandleException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LdapAuthenticator extends AbstractMftComponent implements ExchangeEventHandler {

    /**
     * JNDI environment values: the authentication method and the context factory class, plus a TLS
     * property pair and socket factory value that are added only when useSsl is set.
     */
    private static final String authMethod;
    private static final String contextFactoryClass;
    private static final String tlsPropertyKey;
    private static final String tlsPropertyValue;
    private static final String tlsSocketFactoryKey;
    /**
     * MessageFormat pattern. It receives the host as argument 0 and the port, already a string, as
     * argument 1.
     */
    private static final String providerUrlPattern;
    /**
     * Regex whose matches in userDnTemplate are replaced by the escaped user name. It is also the
     * RegexpFilter pattern in applyFilter.
     */
    private static final String placeholderRegex;
    private final String host;
    private final int port;
    private final boolean useSsl;
    private final String userDnTemplate;
    /**
     * Computed once in the constructor and reused for every login.
     */
    private final String providerUrl;
    private final AccountTemplate dataStore;
    /**
     * When false, testLogin rejects an empty password before contacting the server.
     */
    private final boolean allowEmptyPassword;
    static Class eventClass;
    /**
     * Eleven entries: log texts (0 and 9), event class name (1), toString result (2), JNDI
     * environment keys (3 to 8) and the port error message (10).
     */
    private static final String[] strings;

    // constants are stored masked and decoded when the class is loaded
    static {
        String[] values = new String[11];
        contextFactoryClass = decode(unmask(""));
        tlsPropertyValue = decode(unmask(""));
        tlsPropertyKey = decode(unmask(""));
        providerUrlPattern = decode(unmask(""));
        placeholderRegex = decode(unmask(""));
        authMethod = decode(unmask(""));
        tlsSocketFactoryKey = decode(unmask(""));
        values[0] = decode(unmask(""));
        values[1] = decode(unmask(""));
        values[2] = decode(unmask(""));
        values[3] = decode(unmask(""));
        values[4] = decode(unmask(""));
        values[5] = decode(unmask(""));
        values[6] = decode(unmask(""));
        values[7] = decode(unmask(""));
        values[8] = decode(unmask(""));
        values[9] = decode(unmask(""));
        values[10] = decode(unmask(""));
        strings = values;
    }

    public LdapAuthenticator(MftDomain domain, LdapSettings settings) {
        super(domain);
        boolean previousFlag = AuthenticationFlags.flag;

// execute simple notEmpty validation for LDAP server host
        host = settings.getHost();
        Assert.isValidString(host);

// ensure server port belongs to permitted range
        port = settings.getPort();
        // Exclusive bounds 0 and 65536 accept ports 1 to 65535. strings[10] is the failure
        // message.
        Assert.inRangeExclusive(port, 0L, 65536L, strings[10]);

        useSsl = settings.isUseSsl();

        userDnTemplate = settings.getUserDnTemplate();
        Assert.isValidString(userDnTemplate);

// provider URL for JNDI is built from host and port
        providerUrl = new MessageFormat(providerUrlPattern).format(new Object[]{host, Integer.toString(port)});

        dataStore = settings.getDataStore();
        allowEmptyPassword = settings.isAllowEmptyPassword();
        logger.log(Level.INFO, strings[9] + context);
        bindEvents();
        if (Event.flag) {
            AuthenticationFlags.flag = !previousFlag;
        }
    }

    /**
     * Copies host, port, SSL flag, template and data store into the builder.
     */
    public void writeSettings(LdapSettingsBuilder settings) {
        settings.setHost(host);
        settings.setPort(port);
        settings.setUseSsl(useSsl);
        settings.setUserDnTemplate(userDnTemplate);
        settings.setDataStore(dataStore);
    }

    /**
     * Same order as the other steps: a ServiceErrorEvent from testLogin becomes
     * AuthenticationFailure, and CredentialCheck and account creation run only after the bind
     * succeeded.
     */
    public void handle(ExchangeEvent event) {
        try {
            testLogin(event);
            new CredentialCheck(context, null, event.getSecondary().toCharArray()).perform();
            applyFilter(event);
            event.setHandled();
        } catch (ServiceErrorEvent ex) {
            event.setError(new AuthenticationFailure());
        } catch (CredentialCheckException ex) {
            event.setError(new CredentialCheckFailure());
        } catch (Exception ex) {
            logger.log(Level.INFO, strings[0], ex);
            event.setError(new ApplyTask(ex));
        }
    }

    public String toString() {
        return strings[2];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // the event type is looked up by name once and cached
        context.bind(eventClass == null ? (eventClass = classForName(strings[1])) : eventClass, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        context.unbind(eventClass == null ? (eventClass = classForName(strings[1])) : eventClass, this);
        super.unbindEvents();
    }

    /**
     * Throws ServiceErrorEvent for every rejected login; a successful bind just returns.
     */
    private void testLogin(ExchangeEvent event) throws ServiceErrorEvent {

// empty passwords are rejected unless the settings allow them
        if (!allowEmptyPassword && event.getSecondary().length() == 0) {
            throw new ServiceErrorEvent();
        }

        DirContext server = null;

        try {
// preparation (server url and credential)
            Hashtable environment = buildEnvironment(event);

// getting a reference to server
            server = new InitialDirContext(environment);

// login is considered successful once it is possible to list the first branch level
            server.list("");
        } catch (NameNotFoundException ignored) {
// the bind itself succeeded, so the login counts as valid
        } catch (Exception ex) {
            // Wrong credentials, an unreachable server and bad settings all end here alike.
            throw new ServiceErrorEvent();
        } finally {
            // Runs on every path; server is still null if InitialDirContext itself failed.
            LdapEscape.closeContext(server);
        }
    }

    /**
     * A new table on each call, holding this event's DN and password together with the shared
     * connection settings.
     */
    private Hashtable buildEnvironment(ExchangeEvent event) {
        Hashtable environment = new Hashtable();
        environment.put(strings[8], authMethod);
        environment.put(strings[7], providerUrl);
        environment.put(strings[6], LdapAuthenticator.contextFactoryClass);
        environment.put(strings[4], buildUserDn(event));
        environment.put(strings[5], event.getSecondary());

        // TLS entries are added only for SSL connections; otherwise the table has just the five
        // base entries.
        if (useSsl) {
            environment.put(tlsPropertyKey, tlsPropertyValue);
            environment.put(strings[3], tlsSocketFactoryKey);
        }

        return environment;
    }

// escapes the user name and puts it into the DN template
    private String buildUserDn(ExchangeEvent event) {
        String escapedName = LdapEscape.escapeDn(event.getPrimary());
        // The name is first escaped for DN syntax so characters such as a comma cannot change the
        // DN's structure. quoteReplacement is still needed because replaceAll reads "$" and "\" in
        // the replacement specially; a name containing "$1" would otherwise be taken as a group
        // reference.
        return userDnTemplate.replaceAll(placeholderRegex, Matcher.quoteReplacement(escapedName));
    }

	/**
	 * Does nothing unless the event flag is set and a data store is configured; otherwise it
	 * creates the account from the user name and password.
	 */
	private void applyFilter(ExchangeEvent event) throws HandleException {
		if (event.isFlag() && dataStore != null) {
			RegexpFilter filter = new RegexpFilter(placeholderRegex, event.getPrimary());
			AccountCreateRequest request = new AccountCreateRequest(context, event.getPrimary(), event.getSecondary(), filter, dataStore);
			request.execute();
		}
    }

    /**
     * Turns the checked lookup failure into an unchecked NoClassDefFoundError that keeps the
     * cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character input is XORed, here with 0x44.
     */
    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    /**
     * Same five-key scheme as unmask's callers expect: index 8 gives 8 % 5 = 3 and key 65. The
     * decoded string is interned.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
