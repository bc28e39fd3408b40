/*
 * Authenticates by binding to an LDAP directory with a fixed service principal and searching under
 * a base for an entry that matches a filter built from the client's user name and password. The
 * constructor checks the configuration and builds the connection environment and search controls
 * once, then registers through bindEvents. For each request handle calls authenticate, which opens
 * a context from that environment, searches with the filter from buildFilter, and treats any hit
 * as success and no hit as ServiceFailure. After a successful login a RenameWorkflow runs, then
 * the optional datastore step, and the event is marked handled.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.Hasher;

import com.elrorio.inet.mft.datastore.ServerContext;
import com.elrorio.util.RegexpFilter;

import com.elrorio.inet.mft.common.ServiceFailure;

import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.ExceptionFailure;
import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.RenameWorkflow;
import com.elrorio.inet.mft.ServiceException;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.DatastoreSettings;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

/**
 * <p>Handles incoming authentication requests by connecting to an
 * LDAP directory with the configured credentials and searching for
 * an entry that matches the supplied username and password.</p>
 * <p/>
 * <p>An optional hasher lets the password be compared in hashed
 * form.</p>
 */
public class LdapSearchAuthenticationHandler extends AbstractMftComponent implements RequestHandler {

    /**
     * These field initializers run in text order before the static block that fills strings; none
     * of them reads strings.
     */
    private static final String contextSetting = decryptChars(prepareChars(""));
    private static final String usernamePlaceholder = decryptChars(prepareChars(""));
    private static final String bindSetting = decryptChars(prepareChars(""));

    private static final String sslKey = decryptChars(prepareChars(""));
    private static final String passwordPlaceholder = decryptChars(prepareChars(""));

    private static final String sslValue = decryptChars(prepareChars(""));

    private static final String addressPattern =  decryptChars(prepareChars(""));

    private static final String sslSetting = decryptChars(prepareChars(""));

    /**
     * The value 2 is SearchControls.SUBTREE_SCOPE, so the search covers the base entry and all of
     * its descendants.
     */
    private static final int searchScope = 2;

    private final String host;
    private final int port;
    private final boolean useSsl;
    private final String principal;
    private final String credentials;
    private final String searchBase;
    private final String searchFilter;
    /**
     * Built once in the constructor and handed to every InitialDirContext, so all searches bind as
     * the same configured principal.
     */
    private final Hashtable environment;
    private final SearchControls searchControls;
    private final DatastoreSettings datastoreSettings;
    private final Hasher hasher;

    public LdapSearchAuthenticationHandler(MftDomain domain, LdapSearchConfig config) {
        super(domain);

        host = config.getHost();
        Assert.isValidString(host);

        port = config.getPort();
        // The port is checked against 0 and 65536 as exclusive bounds, with strings[10] passed
        // along as the message.
        Assert.inRangeExclusive(port, 0L, 65536L, strings[10]);

        useSsl = config.isSslEnabled();
        principal = config.getPrincipal();
        // principal and searchFilter must be non-blank strings, while credentials and searchBase
        // only have to be non-null, so an empty password or an empty base is accepted.
        Assert.isValidString(principal);

        credentials = config.getCredentials();
        Assert.notNull(credentials);

        searchBase = config.getSearchBase();
        Assert.notNull(searchBase);

        searchFilter = config.getSearchFilter();
        Assert.isValidString(searchFilter);

        // This must follow the assignments of host, port, useSsl, principal and credentials,
        // because createEnvironment reads all of them.
        environment = createEnvironment();

        searchControls = new SearchControls();
        // One SearchControls instance is reused by every search with no other setting changed, so
        // its other settings stay at the library defaults.
        searchControls.setSearchScope(searchScope);

        datastoreSettings = config.getDatastoreSettings();
        hasher = config.getHasher();

        logger.log(Level.INFO, strings[9] + eventManager);
        bindEvents();
    }

    public void configure(LdapSearchConfigurer configurer) {
        configurer.setHost(host);
        configurer.setPort(port);
        configurer.setSslEnabled(useSsl);
        configurer.setPrincipal(principal);
        configurer.setCredentials(credentials);
        configurer.setSearchBase(searchBase);
        configurer.setSearchFilter(searchFilter);
        configurer.setDatastoreSettings(datastoreSettings);
        configurer.setHasher(hasher);
    }

    public void handle(ExchangeEvent event) {
        try {
            // Only a search with no result raises ServiceFailure; connection or naming errors from
            // authenticate fall through to the general catch and are logged and wrapped instead.
            authenticate(event);
            new RenameWorkflow(eventManager, null, event.getValue().toCharArray()).execute();
            runDatastoreOperation(event);
            event.setHandled();
        } catch (ServiceFailure exception) {
            // The specific catches sit before the general Exception catch so a failed login and a
            // ServiceException keep their own failure types.
            event.setFailure(new ProtocolException());
        } catch (ServiceException exception) {
            event.setFailure(new ConnectionLimitException());
        } catch (Exception exception) {
            logger.log(Level.INFO, strings[1], exception);
            event.setFailure(new ExceptionFailure(exception));
        }
    }

    public String toString() {
        return strings[0];
    }

    // === [ PROTECTED INSTANCE METHODS ] =======================================

    protected synchronized void bindEvents() {
        super.bindEvents();
        // The event class is loaded once and cached in the static eventClass, so every later bind
        // or unbind reuses it.
        eventManager.bind(eventClass == null ? (eventClass = loadClass(strings[2])) : eventClass, this);
    }

    protected synchronized void unbindEvents() {
        // The order is the reverse of bindEvents: this handler unbinds before the superclass does.
        eventManager.unbind(eventClass == null ? (eventClass = loadClass(strings[2])) : eventClass, this);
        super.unbindEvents();
    }

    // === [ AUTHENTICATION METHOD ] ============================================

    /**
     * <p>Utility method to authenticate a user request.</p>
     *
     * @param event the request event.
     * @throws ServiceFailure if no matching entry is found.
     * @throws Exception      if an error occurs.
     */
    private void authenticate(ExchangeEvent event) throws Exception {
        DirContext context = null;
        NamingEnumeration answer = null;

        try {
            // A new context is opened for every request and closed in the finally block, so no
            // connection is kept between logins.
            context = new InitialDirContext(environment);
            String filter = buildFilter(event);

            answer = context.search(searchBase, filter, searchControls);

            // The first match is enough; extra entries are neither read nor treated as an error.
            if (answer.hasMore()) {
                answer.next();
            } else {
                throw new ServiceFailure();
            }
        } finally {
            // The enumeration is closed before the context it came from, and both closes run
            // whether the search succeeded, found nothing or threw.
            LdapEscape.closeEnumeration(answer);
            LdapEscape.closeContext(context);
        }
    }

    // === [ ENVIRONMENT CREATION METHODS ] =====================================

    /**
     * <p>Creates the environment to be used for the LDAP connection,
     * including the configured principal and credentials.</p>
     *
     * @return the LDAP environment.
     */
    private Hashtable createEnvironment() {
        Hashtable env = new Hashtable();
        env.put(strings[3], contextSetting);
        // Port is passed as a string so MessageFormat applies no locale grouping; for example
        // 10389 stays 10389 instead of 10,389.
        env.put(strings[6], new MessageFormat(addressPattern).format(new Object[]{ host, Integer.toString(port) }));
        env.put(strings[5], bindSetting);
        env.put(strings[4], principal);
        env.put(strings[7], credentials);

        if (useSsl) {
            env.put(sslKey, sslValue);
            env.put(strings[8], sslSetting);
        }

        return env;
    }

    /**
     * <p>Utility method to construct the LDAP search filter that will
     * be used in the authentication attempt. The username and
     * password placeholders in the configured filter are replaced by
     * the escaped username and the escaped password, hashed if a
     * hasher is set.</p>
     *
     * @param event the request event.
     * @return the constructed LDAP search filter.
     */
    private String buildFilter(ExchangeEvent event) {
        // Both values are escaped for LDAP filter syntax first, so characters such as * ( ) in a
        // name or password cannot widen or reshape the filter.
        String name = LdapEscape.escapeFilter(event.getName());
        String value = LdapEscape.escapeFilter(event.getValue());

        if (hasher != null) {
            // The hash is computed from the escaped name and the escaped password, so a stored
            // hash matches only when it was made from those same escaped inputs.
            value = hasher.createHash(name, value);
        }

        // The username placeholder is replaced before the password placeholder; each pattern is a
        // regular expression replacing every match, and quoteReplacement keeps $ and \ in the
        // substituted values literal.
        return searchFilter
                .replaceAll(usernamePlaceholder, Matcher.quoteReplacement(name))
                .replaceAll(passwordPlaceholder, Matcher.quoteReplacement(value));
    }

    /**
     * <p>Utility method to handle the post-login data store
     * operation.</p>
     *
     * @param event the request event.
     * @throws HandleException if an error occurs.
     */
    private void runDatastoreOperation(ExchangeEvent event) throws HandleException {
        // A no-op unless the event requires it and datastore settings were configured; the filter
        // pairs usernamePlaceholder with the raw user name.
        if (event.isRequired() && (datastoreSettings != null)) {
            ServerContext handler = new ServerContext(eventManager, event.getName(), event.getValue(), new RegexpFilter(usernamePlaceholder, event.getName()), datastoreSettings);
            handler.execute();
        }
    }

    /**
     * Rethrows ClassNotFoundException as the cause of a NoClassDefFoundError, so bindEvents needs
     * no checked exception.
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
        // Only a one-character input is pre-XORed, with 0x62, before the positional pass in
        // decryptChars.
        char[] out = text.toCharArray();

        if (out.length == 1) {
            out[0] ^= 0x62;
        }

        return out;
    }

    /**
     * Each character is XORed in place with a key chosen by index modulo 5; indexes 0 and 1 both
     * use 100, so index 6 (6 % 5 = 1) also gets 100.
     */
    private static String decryptChars(char[] chars) {
        char[] out = chars;

        for (int x = 0; x < out.length; x++) {
            int key;

            switch (x % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 98;
                    break;
            }

            out[x] = (char) (out[x] ^ key);
        }

        return new String(out).intern();
    }


    private static final String[] strings;

    static {
        // Eleven entries: 0 is returned by toString, 1 and 9 are log texts, 2 names the bound
        // event class, 3 to 8 are environment keys and 10 is the port-check message.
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
     * Static and package-private, so one cached class is shared by all instances and filled on the
     * first bind or unbind.
     */
    static Class eventClass;

}
