/*
 * Authenticates by binding to an LDAP directory as the client itself. The user name is escaped and
 * substituted into a configured DN template, and the supplied password is used as the bind
 * credential. The constructor checks host, port and template, formats the server address once, and
 * registers through bindEvents. handle calls testConnection, which rejects empty passwords unless
 * they are allowed, opens an InitialDirContext from the environment built by createEnvironment and
 * runs a list on it; any error there becomes ServiceFailure. On success it runs a RenameWorkflow,
 * the optional datastore step, and marks the event handled.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.ExceptionFailure;
import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.mft.RenameWorkflow;
import com.elrorio.inet.mft.ServiceException;
import com.elrorio.inet.mft.datastore.ServerContext;
import com.elrorio.util.RegexpFilter;

import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.mft.common.DatastoreSettings;
import com.elrorio.inet.mft.common.ServiceFailure;

import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * <p>Handles incoming authentication requests by connecting to an
 * LDAP directory with the user name and password supplied by the
 * client.</p>
 */
public class LdapAuthenticationHandler
        extends AbstractMftComponent
        implements RequestHandler {

    /**
     * These initializers run in text order before the static block that fills strings; none of
     * them reads strings, so that order does not affect them.
     */
    private static final String contextSetting = decryptChars(prepareChars(""));
    private static final String bindSetting =  decryptChars(prepareChars(""));
    private static final String sslKey =  decryptChars(prepareChars(""));
    private static final String sslValue =  decryptChars(prepareChars(""));
    private static final String sslSetting =  decryptChars(prepareChars(""));
    private static final String addressPattern =  decryptChars(prepareChars(""));
    // pattern in the DN template that is replaced by the user name
    private static final String usernamePlaceholder =  decryptChars(prepareChars(""));

    /**
     * All connection settings are final and read once in the constructor, so a change of
     * configuration needs a new handler instance.
     */
    private final String host;
    private final int port;
    private final boolean useSsl;
    private final String dnTemplate;
    private final String address;
    private final DatastoreSettings datastoreSettings;
    /**
     * When false, testConnection rejects an empty password before any connection to the directory
     * is opened.
     */
    private final boolean allowEmptyPassword;

    public LdapAuthenticationHandler(MftDomain domain, LdapConfig config) {
        super(domain);

        host = config.getHost();
        Assert.isValidString(host);

        port = config.getPort();
        // The port is checked against 0 and 65536 as exclusive bounds, with strings[9] passed
        // along as the message.
        Assert.inRangeExclusive(port, 0L, 65536L, strings[9]);

        useSsl = config.isSslEnabled();
        dnTemplate = config.getDnTemplate();

        Assert.isValidString(dnTemplate);

        // The port is passed as a string because MessageFormat would format a Number argument with
        // locale grouping; for example 10389 could become "10,389" and produce a broken address.
        address = new MessageFormat(addressPattern)
                .format(new Object[]{ host, Integer.toString(port) });
        datastoreSettings = config.getDatastoreSettings();
        allowEmptyPassword = config.isEmptyPasswordAllowed();

        logger.log(Level.INFO, strings[10] + eventManager);
        bindEvents();
    }

    public void configure(LdapConfigurer configurer) {
        configurer.setHost(host);
        configurer.setPort(port);
        configurer.setSslEnabled(useSsl);
        configurer.setDnTemplate(dnTemplate);
        configurer.setDatastoreSettings(datastoreSettings);
    }

    /**
     * Each step runs only if the one before it returned normally: first the credentials test, then
     * the rename workflow, then the datastore step.
     */
    public void handle(ExchangeEvent event) {
        try {
            testConnection(event);
            new RenameWorkflow(eventManager, null, event.getValue().toCharArray()).execute();
            runDatastoreOperation(event);
            event.setHandled();
        } catch (ServiceFailure exception) {
            event.setFailure(new ProtocolException());
        } catch (ServiceException exception) {
            event.setFailure(new ConnectionLimitException());
        } catch (Exception exception) {
            logger.log(Level.INFO, strings[8], exception);
            event.setFailure(new ExceptionFailure(exception));
        }
    }

    public String toString() {
        return strings[0];
    }

    // === [ PROTECTED INSTANCE METHODS ] =======================================

    protected synchronized void bindEvents() {
        super.bindEvents();
        eventManager.bind((eventClass == null ? (eventClass = loadClass(strings[7])) : eventClass), this);
    }

    protected synchronized void unbindEvents() {
        eventManager.unbind((eventClass == null ? (eventClass = loadClass(strings[7])) : eventClass), this);
        super.unbindEvents();
    }

    private void testConnection(ExchangeEvent event) throws ServiceFailure {
        // This check runs first, because an LDAP simple bind with an empty password can succeed as
        // an unauthenticated bind without proving the user's identity.
        if (!allowEmptyPassword && event.getValue().length() == 0) {
            throw new ServiceFailure();
        }

        DirContext dirContext = null;
        try {
            Hashtable env = createEnvironment(event);
            dirContext = new InitialDirContext(env);
            try {
                // A list on the initial context forces a directory operation under the supplied
                // credentials, so a bad bind surfaces as an exception here.
                dirContext.list("");
            } catch (NameNotFoundException ignore) {
                // the bind succeeded; a missing base entry is treated as a successful login
            }
        } catch (Exception e) {
            throw new ServiceFailure();
        } finally {
            // Runs on every path, including when the context could not be created and dirContext
            // is still null.
            LdapEscape.closeContext(dirContext);
        }
    }

    private Hashtable createEnvironment(ExchangeEvent event) {
        // The environment is rebuilt for each request because the DN and the password come from
        // the event.
        Hashtable env = new Hashtable();
        env.put(strings[1], contextSetting);
        env.put(strings[3], address);
        env.put(strings[2], bindSetting);
        env.put(strings[5], buildDn(event));
        env.put(strings[4], event.getValue());

        // With SSL on, two extra entries are added on top of the base environment.
        if (useSsl) {
            env.put(sslKey, sslValue);
            env.put(strings[6], sslSetting);
        }

        return env;
    }

    /**
     * <p>Utility method to construct the DN used to connect. The
     * username placeholder in the DN template is replaced by the
     * user's supplied username, escaped for LDAP.</p>
     *
     * @param event the request event.
     * @return the constructed LDAP DN.
     */
    private String buildDn(ExchangeEvent event) {
        // The name is escaped for DN syntax before substitution, so characters such as commas or
        // equals signs in a user name cannot change the DN's structure.
        String name = LdapEscape.escapeDn(event.getName());
        // replaceAll treats the placeholder as a regular expression and replaces every match;
        // quoteReplacement keeps $ and \ in the name literal, so that a name such as a$1 is not
        // read as a group reference.
        return dnTemplate.replaceAll(usernamePlaceholder, Matcher.quoteReplacement(name));
    }

    /**
     * <p>Utility method to handle the post-authentication data store
     * operation.</p>
     *
     * @param event the request event.
     * @throws HandleException if an error occurs.
     */
    private void runDatastoreOperation(ExchangeEvent event) throws HandleException {
        // This is a no-op unless the event requires it and datastore settings exist; the filter
        // pairs usernamePlaceholder with the raw user name.
        if (event.isRequired() && (datastoreSettings != null)) {
            ServerContext handler = new ServerContext(eventManager,
                    event.getName(), event.getValue(),
                    new RegexpFilter(usernamePlaceholder, event.getName()),
                    datastoreSettings);
            handler.execute();
        }
    }

    /**
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError, so callers do not have
     * to declare a checked exception.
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

    // decodes an obfuscated string constant
    private static char[] prepareChars(String text) {
        // Only a one-character input is pre-XORed, with 0x59; all other lengths are returned
        // unchanged.
        char[] out = text.toCharArray();

        if (out.length == 1) {
            out[0] ^= 0x59;
        }

        return out;
    }

    /**
     * Each character is XORed in place with a key chosen by its index modulo 5; for example index
     * 3 uses key 73 and index 8 (8 % 5 = 3) uses it again.
     */
    private static String decryptChars(char[] chars) {
        char[] out = chars;

        for (int x = 0; x < out.length; x++) {
            int key;

            switch (x % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 89;
                    break;
            }

            out[x] = (char) (out[x] ^ key);
        }

        return new String(out).intern();
    }

    private static final String[] strings;

    static {
        // Eleven entries: index 0 is returned by toString, 1 to 6 are environment keys, 7 names
        // the bound event class, 8 and 10 are log texts and 9 is the port-check message.
        String[] as = new String[11];
        as[0] = decryptChars(prepareChars(""));
        as[1] = decryptChars(prepareChars(""));
        as[2] = decryptChars(prepareChars(""));
        as[3] = decryptChars(prepareChars(""));
        as[4] = decryptChars(prepareChars(""));
        as[5] = decryptChars(prepareChars(""));
        as[6] = decryptChars(prepareChars(""));
        as[7] = decryptChars(prepareChars(""));
        as[8] = decryptChars(prepareChars(""));
        as[9] = decryptChars(prepareChars(""));
        as[10] = decryptChars(prepareChars(""));
        strings = as;
    }

    /**
     * Shared by all instances and filled lazily by the first bindEvents or unbindEvents call.
     */
    static Class eventClass;
}
