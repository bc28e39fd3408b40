/*
 * Runs an embedded Jetty server that hosts one web application, with optional HTTP and HTTPS
 * connectors built from a WebConfiguration read from a data file. Application start and destroy
 * events start and stop the server. Each new connection session gets this instance bound as its
 * get and set message handler and has the shared message assemblers registered. A get message is
 * answered with the current configuration, the JVM's supported cipher suites and the environment's
 * properties and data. A set message stops the server, rebuilds the connectors if the
 * configuration changed, saves everything, restarts the server and pushes the new resources out.
 * The configuration and connector fields are shared state, changed and read inside synchronized
 * methods.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.KeyPairRequest;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationStartedEvent;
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

public final class WebServer extends AbstractManagerHandler implements ApplicationStartedEvent.Handler, ApplicationDestroyedEvent.Handler, ConnectionHandler2, ServiceLifecycle, GetWebConfigurationMsg.Handler, SetWebConfigurationMsg.Handler {

    /**
     * One password serves the keystore, the key entry and the truststore, all of which use the
     * same file.
     */
    private static final String keystorePassword = decodeString(toXorChars(""));

    /**
     * Index 0 is returned by toString, and 9 names the logger. Indexes 1, 2, 5, 6 and 7 are log or
     * error texts, and 3, 4, 8, 10, 11 and 12 name the classes used for bindings.
     */
    private static final String[] strings = new String [] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

	/**
	 * The same three assembler instances are registered for every session.
	 */
	private static final ManagerMsgAssembler assemblers[];
    private final ServerEnvironment environment;
    private final String keystorePath;
    private final DataFile configurationFile;
    private final Logger logger3;

    private WebConfiguration configuration;
    /**
     * The server object is created once and is never replaced; a configuration change only swaps
     * its connectors.
     */
    private Server server;
    /**
     * Each connector field is null while its protocol is disabled.
     */
    private Connector httpConnector;
    private Connector httpsConnector;

    static Class configurationBindingClass;
    static Class handlerBindingClass;
    static Class serverBindingClass;
    static Class sessionBindingClass;

    static Class messageBindingClassA;
    static Class messageBindingClassB;

    /**
     * The supported cipher suites are read once, when the class loads, from the JVM's default SSL
     * socket factory, and every configuration reply includes them.
     */
    private static final String[] supportedCipherSuites = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();

	static {
		assemblers = new ManagerMsgAssembler [] {
			new GetWebConfigurationMsg.Assembler(),
			new WebConfigurationMsg.Assembler(),
			new SetWebConfigurationMsg.Assembler()
		};
	}

    public WebServer(EventContext context, ServerEnvironment pEnvironment, String configsDirPath, DataFile configurationFile) throws Exception {
        super(context);
        // Event.enabled is read before any binding, and if it is true, Event.flag is flipped once
        // after all four bindings.
        boolean enabled = Event.enabled;

        Assert.notNull(pEnvironment);
        environment = pEnvironment;

        Assert.isValidString(configsDirPath);
        // This absolute path is used directly as the keystore file, and generateKeyStore writes to
        // it.
        keystorePath = new File(configsDirPath).getAbsolutePath();

        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;

        // The configuration has to be read first, because both connectors are built from it below.
        configuration = (WebConfiguration) this.configurationFile.read();
        logger3 = Logger.getLogger(strings[9]);

        server = new Server();
        WebAppContext webAppContext = new WebAppContext(
                environment.getName(),
                environment.getDescription()
        );
        // The environment's category string is used as the web app's temporary directory.
        webAppContext.setTempDirectory(new File(environment.getCategory()));
        webAppContext.setAttribute(
                        WebApplicationContext.APPLICATION_CONTEXT_KEY,
				        new WebApplicationContextImpl(this.context)
                );

        server.setHandler(webAppContext);
        server.setStopAtShutdown(true);
        // In Jetty, stopAtShutdown stops the server when the JVM shuts down, and
        // setSendServerVersion(false) leaves the Jetty version out of responses.
        server.setSendServerVersion(false);

		// Both fields are still null here, so replaceConnector only adds. If HTTPS is enabled,
		// this step also creates the keystore file.
		httpConnector = replaceConnector(httpConnector, createHttpConnector(configuration));
		httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));

        this.context.bind(configurationBindingClass == null ?
                configurationBindingClass = truncate(strings[10]) :
                configurationBindingClass,
                this
        );
        this.context.bind(handlerBindingClass == null ?
                handlerBindingClass = truncate(strings[12]) :
                handlerBindingClass,
                this
        );
        this.context.bind(serverBindingClass == null ?
                serverBindingClass = truncate(strings[11]) :
                serverBindingClass,
                this
        );
        this.context.bind(sessionBindingClass == null ? sessionBindingClass = truncate(strings[8]) : sessionBindingClass, this);
        if (enabled) {
            Event.flag = !Event.flag;
        }
    }

    public void handle(ApplicationStartedEvent startedEvent) {
    	try {
			// A start failure is only logged, so the application keeps running without the web
			// server.
			server.start();
		} catch (Exception ex) {
			logger3.log(Level.WARNING, strings[2], ex);
		}
    }

    public synchronized void handle(ApplicationDestroyedEvent destroyedEvent) {
    	try {
			server.stop();
		} catch (Exception ex) {
			logger3.log(Level.WARNING, strings[5], ex);
		}
    }

    public void handle(RequestEvent requestEvent) {
        Session session = requestEvent.getSession();

        // Each new session binds this instance for the two message classes, so the get and set
        // handlers below receive that session's messages.
        session.bind(
                messageBindingClassA == null ?
                        messageBindingClassA = truncate(strings[3]) :
                        messageBindingClassA,
                this
        );
        session.bind(
                messageBindingClassB == null ?
                        messageBindingClassB = truncate(strings[4]) :
                        messageBindingClassB,
                this
        );

        registerAssemblers(session, assemblers);
    }

    public synchronized void sendConfiguration(ConfigurationResponder responder) {
        try {
            // A failure in any of the three reads is logged, and the responder then gets nothing.
            responder.respond(configuration, environment.loadProperties(), environment.readData());

        } catch (Exception ex) {
            logger3.log(Level.WARNING, strings[1], ex);
        }
    }

    public synchronized void handle(GetWebConfigurationMsg getMsg) {
        try {
            new WebConfigurationMsg(
                getMsg.getSession(),
                getMsg.getId(),
                configuration,
                supportedCipherSuites,
                environment.loadProperties(),
                environment.readData()
            ).send();

        } catch (Throwable ex) {
            logger3.log(Level.WARNING, strings[1], ex);
        } finally {
        	// The message is marked handled whether or not the reply was sent.
        	getMsg.setHandled();
        }
    }

    public synchronized void handle(SetWebConfigurationMsg setMsg) {
    	WebConfiguration newConfiguration = setMsg.getConfiguration();
    	try {
			// Connectors are swapped only while the server is stopped. If the configuration is
			// unchanged, the existing connectors stay, but the file and properties are still
			// written again.
			server.stop();

			if (!configuration.equals(newConfiguration)) {
				httpConnector = replaceConnector(httpConnector, createHttpConnector(newConfiguration));
				httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(newConfiguration));
			}

			configurationFile.write(newConfiguration);
			environment.saveProperties(setMsg.getResources());
			// An empty logo array leaves the stored data as it was, although WebResourcesUpdater
			// still receives the empty array.
			if (setMsg.getLogoData().length > 0) {
				environment.writeData(setMsg.getLogoData());
			}

	        // The field changes only after every save has succeeded. If a step before this throws,
	        // the old configuration stays in memory and this method does not restart the server.
	        configuration = newConfiguration;

			server.start();

			new WebResourcesUpdater(
	                context,
	                configuration,
	                setMsg.getResources(),
	                setMsg.getLogoData()
	        ).execute();

	        // The OK reply goes out only after the restart and the resource update; any Throwable
	        // is logged instead and answered with the error text at index 7.
	        sendOk(setMsg.getSession(), setMsg.getId());

		} catch (Throwable ex) {
			logger3.log(Level.WARNING, strings[6], ex);
            sendError(setMsg.getSession(), setMsg.getId(), strings[7], ex);

		} finally {
			setMsg.setHandled();
		}
    }

    public String toString() {
        return strings [0];
    }

    private Connector createHttpConnector(WebConfiguration configuration) throws Exception {
		// A null result makes replaceConnector only remove the old connector.
		if (!configuration.getHttpEnabled()) {
			return null;
		}

		SocketConnector connector = new SocketConnector();
		connector.setHost(configuration.getHttpAddress());
		connector.setPort(configuration.getHttpPort());

		return connector;
    }

    private Connector createHttpsConnector(WebConfiguration configuration) throws Exception {
    	if (!configuration.getHttpsEnabled()) {
    		return null;
    	}

		SslSocketConnector connector = new SslSocketConnector();
		connector.setHost(configuration.getHttpsAddress());
		connector.setPort(configuration.getHttpsPort());

		// A new key pair is generated and the keystore file is overwritten every time an HTTPS
		// connector is created, including on each configuration change.
		generateKeyStore(configuration.getKeyAlias());

		connector.setKeystore(keystorePath);
		connector.setPassword(keystorePassword);
		connector.setKeyPassword(keystorePassword);

		connector.setTruststore(keystorePath);
		connector.setTrustPassword(keystorePassword);

        // When no exclusions are configured, Jetty's default cipher handling applies.
        if (configuration.getExcludedCiphers() != null) {
			connector.setExcludeCipherSuites(
					configuration.getExcludedCiphers()
			);
		}

		return connector;
    }

    /**
     * Either argument may be null, and that side of the swap is then skipped. The new connector is
     * returned so the caller can store it in a single assignment.
     */
    private Connector replaceConnector(Connector oldConnector, Connector newConnector) {
		if (oldConnector != null) {
			server.removeConnector(oldConnector);
		}
		if (newConnector != null) {
			server.addConnector(newConnector);
		}

		return newConnector;
    }

    private void generateKeyStore(String alias) throws Exception {
		// The keystore holds one entry under the given alias: the private key and certificate
		// chain from a KeyPairRequest resolved against the event context, protected and stored
		// with the same password.
		char[] passwordChars = keystorePassword.toCharArray();

		// storing generated key
		KeyStore keyStore = KeyStoreTools.createNew();
		KeyPairRequest keyGenerator = new KeyPairRequest(
                context,
                alias
		).resolve();
		keyStore.setKeyEntry(
				alias,
				keyGenerator.getPrivateKey(),
				passwordChars,
				keyGenerator.getCertificates()
		);
		KeyStoreTools.store(keyStore, keystorePath, passwordChars);
	}
    /**
     * Class.forName does the lookup, and ClassNotFoundException becomes an unchecked
     * NoClassDefFoundError with the original as its cause.
     */
    static Class truncate(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    // Single-character strings get an extra XOR on their only character
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A lone character c ends up as c ^ 0x4a ^ 57 once decodeString applies its index-0
            // key.
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Reverses the rotating XOR mask applied to the embedded strings
    private static String decodeString(char[] chars) {
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            // The key repeats every five characters (57, 111, 111, 42, 74), so indexes 1 and 2
            // share key 111.
            switch (idx % 5) {
                case 0: key = 57;
                    break;
                case 1: key = 111;
                    break;
                case 2: key = 111;
                    break;
                case 3: key = 42;
                    break;
                default: key = 74;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }

        return new String(chars).intern();
    }
}
