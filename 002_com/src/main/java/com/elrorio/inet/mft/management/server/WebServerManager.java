/*
 * Runs an embedded Jetty server for the web application and lets management sessions read and
 * replace its configuration. The constructor reads the stored WebConfiguration and builds the
 * server with one web app context. It adds the HTTP and HTTPS connectors the configuration
 * enables, then binds this object to four event classes. The server starts on
 * StartApplicationRequest and stops on ApplicationDisposedEvent. A SetWebConfigurationMsg stops
 * the server, rebuilds connectors if the configuration changed, saves the new one, restarts and
 * publishes an update. The methods that read or replace the configuration are synchronized on this
 * object.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.StoredKey;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;

import com.elrorio.inet.RequestEvent;

import com.elrorio.inet.Session;
import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

public final class WebServerManager extends AbstractManagerHandler implements StartApplicationRequest.Handler, ApplicationDisposedEvent.Handler, ConnectionHandler2, GetWebConfigurationMsg.Handler, SetWebConfigurationMsg.Handler {
    
    /**
     * One password protects the generated keystore file, its key entry and the truststore, which
     * is the same file.
     */
    private static final String keystorePassword = decode(toChars(""));
    /**
     * Texts by index: logger name (6), bound class names (2, 3 and 7 to 10), log and error
     * messages (0, 1, 4, 5 and 11) and the toString value (12).
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
    /**
     * Evaluated once when the class loads, from the JVM's default SSL socket factory, and sent
     * with every configuration reply.
     */
    private static final String[] cipherSuites =((SSLSocketFactory)SSLSocketFactory.getDefault()).getSupportedCipherSuites();
    private static final ManagerMsgAssembler[] assemblers = {
        new GetWebConfigurationMsg.Assembler(),
        new WebConfigurationMsg.Assembler(),
        new SetWebConfigurationMsg.Assembler()
    };

    private final PropertiesStore appConfig;
    /**
     * Absolute form of the constructor argument, resolved against the working directory at
     * construction. createKeyStore writes this file and the HTTPS connector reads it.
     */
    private final String keystorePath;

    private final DataFile configFile;
    /**
     * Apart from the constructor, replaced only by the SetWebConfigurationMsg handler. That
     * happens after the server is stopped, the file written and resources updated, so a failure in
     * any of those steps keeps the previous value.
     */
    private WebConfiguration configuration;

    private final Logger logger3;

    private Server server;
    /**
     * Each field is null while its protocol is disabled; replaceConnector keeps these fields
     * matching the connectors registered on the server.
     */
    private Connector httpConnector;
    private Connector httpsConnector;

    // Bound classes are resolved by name on first use and cached.
    static Class firstContextClass;
    static Class secondContextClass;
    static Class thirdContextClass;
    static Class fourthContextClass;
    static Class firstSessionClass;
    static Class secondSessionClass;

    public WebServerManager(EventContext context, PropertiesStore appConfig, String keystorePath, DataFile configFile) throws Exception {
        super(context);
        boolean flowControlEnabled = FlowControl.enabled;
        Assert.notNull(appConfig);
        this.appConfig = appConfig;
        Assert.isValidString(keystorePath);
        this.keystorePath = new File(keystorePath).getAbsolutePath();
        Assert.notNull(configFile);
        this.configFile = configFile;
        // The data file must hold a WebConfiguration; anything else fails the cast and aborts
        // construction.
        configuration = (WebConfiguration)this.configFile.read();

        logger3 = Logger.getLogger(strings[6]);

        server = new Server();

        WebAppContext webAppContext = new WebAppContext(
            this.appConfig.getWebAppPath(),
            this.appConfig.getContextPath()
        );

        webAppContext.setTempDirectory(new File(this.appConfig.getTempDirectory()));

        // Gives the web application access to the event context through this attribute key.
        webAppContext.setAttribute(
            WebApplicationContext.APPLICATION_CONTEXT_KEY,
            new WebApplicationContextImpl(eventContext)
        );

        server.setHandler(webAppContext);
        // The server is stopped on JVM shutdown and does not report its version in responses.
        server.setStopAtShutdown(true);
        server.setSendServerVersion(false);
        // Both fields start null, so these calls only add connectors; a disabled protocol adds
        // none.
        httpConnector = replaceConnector(httpConnector, createHttpConnector(configuration));
        httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
        eventContext.bind(firstContextClass == null ? (firstContextClass = loadClass(strings[7])) : firstContextClass, this);
        eventContext.bind(secondContextClass == null ? (secondContextClass = loadClass(strings[9])) : secondContextClass, this);
        eventContext.bind(thirdContextClass == null ? (thirdContextClass = loadClass(strings[8])) : thirdContextClass, this);
        eventContext.bind(fourthContextClass == null ? (fourthContextClass = loadClass(strings[10])) : fourthContextClass, this);
        if (flowControlEnabled) {
            Event.flag = !Event.flag;
        }
    }

    public void handle(StartApplicationRequest startApplicationRequest) {
        try {
            server.start();
        }
        catch (Exception e) {
            // Start failures are logged as warnings and not rethrown to the caller.
            logger3.log(Level.WARNING, strings[11], e);
        }
    }

    public synchronized void handle(ApplicationDisposedEvent applicationDisposedEvent) {
        try {
            server.stop();
        }
        catch (Exception e) {
            logger3.log(Level.WARNING, strings[4], e);
        }
    }

    public void handle(RequestEvent messageEvent) {
        Session session = messageEvent.getSession();
        // Binds this object for both session message classes, then registers the assemblers for
        // the three web configuration messages.
        session.bind(firstSessionClass == null ? (firstSessionClass = loadClass(strings[2])) : firstSessionClass, this);
        session.bind(secondSessionClass == null ? (secondSessionClass = loadClass(strings[3])) : secondSessionClass, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void sendConfiguration(ServerConfigReader serverConfigReader) {
        try {
            // The configuration, resources and logo data go to the reader together; failures are
            // only logged.
            serverConfigReader.accept(configuration, appConfig.getResources(), appConfig.getLogoData());
        }
        catch (Exception e) {
            logger3.log(Level.WARNING, strings[5], e);
        }
    }


    public synchronized void handle(GetWebConfigurationMsg getWebConfigurationMsg) {
        try {
            // The reply reuses the request's id and bundles the configuration with the supported
            // cipher suites, resources and logo data. Any Throwable is only logged, so the
            // requester gets no error reply.
            new WebConfigurationMsg(
                getWebConfigurationMsg.getConnection(),
                getWebConfigurationMsg.getId(),
                configuration,
                cipherSuites,
                appConfig.getResources(),
                appConfig.getLogoData()
            ).send();
        }
        catch (Throwable e) {
            logger3.log(Level.WARNING, strings[5], e);
        }
        finally {
            getWebConfigurationMsg.setHandled();
        }
    }

    public synchronized void handle(SetWebConfigurationMsg setWebConfigurationMsg) {
        WebConfiguration newConfiguration = setWebConfigurationMsg.getConfiguration();
        try {
            // The server stops before connectors are swapped and restarts after the new state is
            // saved. If a step throws, the rest is skipped: the server stays stopped, the
            // configuration keeps its old value and an error reply is sent.
            server.stop();
            // An equal configuration keeps the existing connectors, but the file is still
            // rewritten and the server still restarted.
            if (!configuration.equals(newConfiguration)) {
                httpConnector = replaceConnector(httpConnector, createHttpConnector(newConfiguration));
                httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(newConfiguration));
            }
            configFile.write(newConfiguration);
            appConfig.setResources(setWebConfigurationMsg.getResources());
            // An empty logo array (length 0) keeps the stored logo, while resources are replaced
            // unconditionally.
            if (setWebConfigurationMsg.getLogoData().length > 0) {
                appConfig.setLogoData(setWebConfigurationMsg.getLogoData());
            }
            configuration = newConfiguration;
            server.start();
            // Published only after the restart succeeds, carrying the new configuration, resources
            // and logo data.
            new WebConfigurationUpdate(eventContext, configuration, setWebConfigurationMsg.getResources(), setWebConfigurationMsg.getLogoData()).publish();
            sendOk(setWebConfigurationMsg.getConnection(), setWebConfigurationMsg.getId());
        }
        catch (Throwable e) {
            logger3.log(Level.WARNING, strings[0], e);
            sendThrowableError(setWebConfigurationMsg.getConnection(), setWebConfigurationMsg.getId(), strings[1], e);
        }
        finally {
            setWebConfigurationMsg.setHandled();
        }
    }

    public String toString() {
        return strings[12];
    }

    private Connector createHttpConnector(WebConfiguration configuration) throws Exception {
        // A null return makes replaceConnector add nothing, so disabling HTTP leaves only the
        // removal of the old connector.
        if (!configuration.getHttpEnabled()) {
            return null;
        }
        SocketConnector socketConnector = new SocketConnector();
        socketConnector.setHost(configuration.getHttpAddress());
        socketConnector.setPort(configuration.getHttpPort());
        return socketConnector;
    }

    private Connector createHttpsConnector(WebConfiguration configuration) throws Exception {
        if (!configuration.getHttpsEnabled()) {
            return null;
        }
        SslSocketConnector sslSocketConnector = new SslSocketConnector();
        sslSocketConnector.setHost(configuration.getHttpsAddress());
        sslSocketConnector.setPort(configuration.getHttpsPort());
        // Writes the keystore file for the configured alias before the connector is pointed at
        // that path.
        createKeyStore(configuration.getKeyAlias());
        sslSocketConnector.setKeystore(keystorePath);
        sslSocketConnector.setPassword(keystorePassword);
        sslSocketConnector.setKeyPassword(keystorePassword);
        sslSocketConnector.setTruststore(keystorePath);
        sslSocketConnector.setTrustPassword(keystorePassword);
        // A null exclusion list leaves the connector's cipher exclusions as they are.
        if (configuration.getExcludedCiphers() != null) {
            sslSocketConnector.setExcludeCipherSuites(configuration.getExcludedCiphers());
        }
        return sslSocketConnector;
    }

    /**
     * Returns the new connector for the caller to store. For example, with an old HTTPS connector
     * present and HTTPS now disabled, the old one is removed and null is returned.
     */
    private Connector replaceConnector(Connector oldConnector, Connector newConnector) {
        if (oldConnector!=null) {
            server.removeConnector(oldConnector);
        }
        if (newConnector!=null) {
            server.addConnector(newConnector);
        }
        return newConnector;
    }

    private void createKeyStore(String alias) throws Exception {
        char[] keyPass = keystorePassword.toCharArray();
        // The key and certificate chain loaded for the alias go into a new keystore under that
        // alias, which is written over keystorePath with the shared password.
        KeyStore keystore = KeyStoreTools.createNew();

        StoredKey keyEntry = new StoredKey(eventContext, alias);
        keyEntry = keyEntry.load();

        keystore.setKeyEntry(alias, keyEntry.getKey(), keyPass, keyEntry.getCertificateChain());
        KeyStoreTools.store(keystore, keystorePath, keyPass);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as NoClassDefFoundError wrapping the
            // ClassNotFoundException.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Single-character strings carry an extra XOR mask.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character string is XORed with 0x45 here, then with 76 at position 0 in
            // decode.
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Unmasks a string with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Position 4 gives 4 % 5 = 4 and falls to the default key 69, and position 5 wraps back to
        // key 76. The interned result is shared by equal texts.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
