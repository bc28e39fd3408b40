/*
 * Checks the login name and password of exchange events against an LDAP directory and can create
 * an account when the check passes. The constructor reads the connection, bind and search
 * settings, builds the JNDI environment once and registers the instance with the domain's context
 * for one event class. For each event, handle opens a new directory context with the service bind
 * credentials and searches with a filter built from the escaped, optionally hashed, login values.
 * A search with no match stops the flow. Otherwise a CredentialCheck and, if asked, an
 * AccountCreateRequest follow, and each failure kind becomes its own error on the event.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.CredentialCheckFailure;
import com.elrorio.inet.ApplyTask;
import com.elrorio.inet.AuthenticationFailure;
import com.elrorio.inet.mft.CredentialCheckException;
import com.elrorio.inet.mft.CredentialCheck;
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

import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

public class LdapAuthenticator2 extends AbstractMftComponent implements ExchangeEventHandler {

    private static final String authMethod = decode(xor(""));

    private static final String contextFactoryClass = decode(xor(""));
    private static final String sslProtocolKey = decode(xor(""));
    private static final String sslProtocolValue = decode(xor(""));
    private static final String sslSocketFactoryClass = decode(xor(""));

    /**
     * SUBTREE_SCOPE searches the base entry and every entry below it, so a user can be found at
     * any depth under searchBase.
     */
    private static final int searchScope = SearchControls.SUBTREE_SCOPE;

    private static final String providerUrlFormat = decode(xor(""));

    private static final String usernamePlaceholder = decode(xor(""));
    private static final String passwordPlaceholder = decode(xor(""));

    private final String host;
    private final int port;
    private final boolean useSsl;

    private final String bindDn;
    private final String bindPassword;

    private final String searchBase;
    private final String searchFilterTemplate;

    /**
     * Built once in the constructor and passed to every new InitialDirContext, so all connections
     * share the same provider URL, credentials and SSL settings.
     */
    private final Hashtable environment;
    private final SearchControls searchControls;

    private final AccountTemplate homeResolver;
    private final Hasher hasher;

    // constructors

    public LdapAuthenticator2(MftDomain domain, AuthenticationSettings service) {
        super(domain);
        boolean flag = AuthenticationFlags.flag;

        host = service.getHost();
        Assert.isValidString(host);

        // The exclusive bounds 0 and 65536 accept only ports 1 to 65535.
        port = service.getPort();
        Assert.inRangeExclusive(port, 0L, 65536L, decodedStrings2[1]);

        useSsl = service.isUseSsl();

        bindDn = service.getBindDn();
        Assert.isValidString(bindDn);

        bindPassword = service.getBindPassword();
        Assert.notNull(bindPassword);

        searchBase = service.getSearchBase();
        Assert.notNull(searchBase);

        searchFilterTemplate = service.getSearchFilter();
        Assert.isValidString(searchFilterTemplate);

        // Must run after host, port, useSsl, bindDn and bindPassword are assigned, because
        // buildEnvironment reads all five.
        environment = buildEnvironment();
        searchControls = new SearchControls();
        searchControls.setSearchScope(searchScope);

        homeResolver = service.getAccountTemplate();
        hasher = service.getHasher();

        logger.log(Level.INFO, new StringBuffer().append(decodedStrings2[2]).append(context).toString());

        // Registration comes last so the context can deliver events only to a fully configured
        // instance.
        bindEvents();

        if (flag) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Writes back the same values the constructor read from the settings, so a configuration can
     * be saved and rebuilt without change.
     */
    public void writeTo(AuthenticationSettings out) {
        out.setHost(host);
        out.setPort(port);
        out.setUseSsl(useSsl);

        out.setBindDn(bindDn);
        out.setBindPassword(bindPassword);

        out.setSearchBase(searchBase);
        out.setSearchFilter(searchFilterTemplate);

        out.setAccountTemplate(homeResolver);
        out.setHasher(hasher);
    }

    public void handle(final ExchangeEvent event) {
        try {
            // The order matters: the directory search, then the credential check, then account
            // creation. A failure at any step skips the later ones and leaves the event unhandled.
            searchDirectory(event);

            // The password from the event is passed as a character array, with null as the second
            // argument.
            CredentialCheck account = new CredentialCheck(context, null, event.getSecondary().toCharArray());
            account.perform();

            createUserDirectory(event);

            event.setHandled();
        }
        catch (ServiceErrorEvent ex) {
            event.setError(new AuthenticationFailure());
        }
        catch (CredentialCheckException ex) {
            event.setError(new CredentialCheckFailure());
        }
        catch (Exception ex) {
            logger.log(Level.INFO, decodedStrings2[10], ex);
            event.setError(new ApplyTask(ex));
        }
    }

    // object overrides

    public String toString() {
        return decodedStrings2[9];
    }

    // events

    static Class eventClass;

    /**
     * Calls the base binding first and then binds this handler for its own event class. That class
     * is loaded on first use and then cached in the static field.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(eventClass == null ? (eventClass = loadClass15(decodedStrings2[0])) : eventClass, this);
    }

    /**
     * Undoes the bindings in the reverse order of bindEvents.
     */
    protected synchronized void unbindEvents() {
        context.unbind(eventClass == null ? (eventClass = loadClass15(decodedStrings2[0])) : eventClass, this);
        super.unbindEvents();
    }

    // impl

    private void searchDirectory(ExchangeEvent evt) throws Exception {
        // Each call opens its own directory context and closes it before it returns. No connection
        // is held between events.
        DirContext ctx = null;
        NamingEnumeration results = null;

        try {
            ctx = new InitialDirContext(environment);

            String filter = buildSearchFilter(evt);
            results = ctx.search(searchBase, filter, searchControls);

            // Success only requires that the filter matched at least one entry. The first result
            // is read and then dropped.
            if (!results.hasMore()) {
                throw new ServiceErrorEvent();
            }
            results.next();
        }
        finally {
            // These run whether or not the search throws, so the context and results are released
            // even on failure. Either may still be null if the connection or search failed early.
            LdapEscape.closeEnumeration(results);
            LdapEscape.closeContext(ctx);
        }
    }

    private Hashtable buildEnvironment() {
        Hashtable environment = new Hashtable();

        environment.put(decodedStrings2[4], authMethod);
        // The port is turned into a string before formatting. MessageFormat would otherwise format
        // an Integer with grouping in some locales, so port 10389 could become 10,389 in the URL.
        environment.put(decodedStrings2[8], new MessageFormat(providerUrlFormat).format(new Object[]{host, Integer.toString(port)}));
        environment.put(decodedStrings2[3], contextFactoryClass);
        environment.put(decodedStrings2[5], bindDn);
        environment.put(decodedStrings2[6], bindPassword);

        // The SSL protocol and socket factory entries are added only when useSsl is set. Plain
        // connections carry no SSL keys.
        if (useSsl) {
            environment.put(sslProtocolKey, sslProtocolValue);
            environment.put(decodedStrings2[7], sslSocketFactoryClass);
        }

        return environment;
    }

    /**
     * Both values are escaped for LDAP filter syntax before use. When a hasher is set, it hashes
     * the escaped values, and its output replaces the password.
     */
    private String buildSearchFilter(ExchangeEvent event) {
        String username = LdapEscape.escapeFilter(event.getPrimary());
        String password = LdapEscape.escapeFilter(event.getSecondary());
        if (hasher != null) {
            password = hasher.createHash(username, password);
        }

        // The placeholders are used as regular expressions. quoteReplacement makes a $ or \ in a
        // value go in literally instead of being read as a group reference.
        return searchFilterTemplate.replaceAll(usernamePlaceholder, Matcher.quoteReplacement(username))
                .replaceAll(passwordPlaceholder, Matcher.quoteReplacement(password));
    }

    private void createUserDirectory(ExchangeEvent event) throws HandleException {
        // Nothing is created unless the event's flag is set and an account template is configured.
        if (!event.isFlag() || homeResolver == null) return;

        AccountCreateRequest request = new AccountCreateRequest(context, event.getPrimary(), event.getSecondary(),
                new RegexpFilter(usernamePlaceholder, event.getPrimary()), homeResolver);
        request.execute();
    }

    /**
     * A missing class becomes a NoClassDefFoundError whose cause is the original
     * ClassNotFoundException.
     */
    static Class loadClass15(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // decoding of the obfuscated string constants
    private static char[] xor(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x68;
        }

        return c;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * returns the interned string.
     */
    private static String decode(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 0x2f;
                    break;
                case 1:
                    c[i] ^= 0x72;
                    break;
                case 2:
                    c[i] ^= 0x43;
                    break;
                case 3:
                    c[i] ^= 0x18;
                    break;
                default:
                    c[i] ^= 0x68;
                    break;
            }
        }

        return new String(c).intern();
    }

    private static final String[] decodedStrings2 = {
            decode(xor("")),
            decode(xor("")),
            decode(xor("")),
            decode(xor("")),
            decode(xor("")),
            decode(xor("")),
            decode(xor("")),
            decode(xor("")),
            decode(xor("")),
            decode(xor("")),
            decode(xor("")),
    };

}
