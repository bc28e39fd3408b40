/*
 * Runs the mail side of the management server. The constructor loads a configuration object and a
 * Properties set from two data files, falling back to built-in defaults when a file is not
 * available, and then binds the handler to event types on the shared context. Email and ad hoc
 * email events each become a SendEmailAction, built from the current configuration and run on the
 * calling thread. A session request registers the message classes and assemblers that let a client
 * fetch the configuration or replace it. Replacing writes both files, swaps the two volatile
 * fields and broadcasts the new values. Each reader copies a field into a local once, so it works
 * on one snapshot.
 */
package com.elrorio.inet.mft.management.server;


import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.AdHocEmailEvent;
import com.elrorio.inet.mft.EmailRequestEvent;
import com.elrorio.inet.mft.SettingsWriter;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.PropertyRequest;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

public class EmailServiceHandler
    extends AbstractManagerHandler implements ConnectionHandler2, ServiceEventSource, GetEmailServiceConfigurationMsg.Handler, SetEmailServiceConfigurationMsg.Handler, ConfigEventHandler2, EmailRequestEvent.Handler, AdHocEmailEvent.Handler, PropertyRequest.Handler, SettingsWriter.Handler {

    /**
     * The same instance is returned by every load that finds no settings file. Its port is 25 and
     * both of its boolean options are false.
     */
    private static final EmailServiceConfiguration DEFAULT_CONFIGURATION;
    private static final Properties DEFAULT_PROPERTIES;
    /**
     * Built once in the static block and handed to each session in handle(RequestEvent), so every
     * session shares these three assembler objects.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS;

    /**
     * Both files are read once in the constructor and written only by the synchronized setter
     * handle(SetEmailServiceConfigurationMsg).
     */
    private final DataFile settingsFile;
    private final DataFile propertiesFile;

    /**
     * Volatile so that values assigned inside the synchronized setter are seen by the
     * unsynchronized readers without further locking.
     */
    private volatile EmailServiceConfiguration configuration;
    private volatile Properties properties;

    /**
     * Each field is filled on first use through loadClass. If two threads race, both resolve the
     * same name through Class.forName and store the same result.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;

    /**
     * The order matters: each file field is assigned before its load call because
     * loadConfiguration and loadProperties read the field. An IOException from either read aborts
     * construction.
     */
    public EmailServiceHandler(EventContext context, DataFile settingsFile, DataFile propertiesFile) throws IOException {
        super(context);
        Assert.notNull(settingsFile);
        this.settingsFile = settingsFile;
        this.configuration = loadConfiguration();
        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
        this.properties = loadProperties();

        logger.log(Level.INFO, decodedStrings[4]);
        // Binding comes last, so the handler is registered with the context only after both
        // configuration fields hold values.
        bindEvents();
    }

    /**
     * Registers this handler on the domain for four event classes, resolved by name and cached in
     * cachedClass1 to cachedClass4.
     */
    public void handle(BindingEvent bindingevent) {
        MftDomain mftdomain = bindingevent.getDomain();
        mftdomain.bind(cachedClass1 != null ? cachedClass1 : (cachedClass1 = EmailServiceHandler.loadClass(decodedStrings[10])), this);
        mftdomain.bind(cachedClass2 != null ? cachedClass2 : (cachedClass2 = EmailServiceHandler.loadClass(decodedStrings[8])), this);
        mftdomain.bind(cachedClass3 != null ? cachedClass3 : (cachedClass3 = EmailServiceHandler.loadClass(decodedStrings[9])), this);
        mftdomain.bind(cachedClass4 != null ? cachedClass4 : (cachedClass4 = EmailServiceHandler.loadClass(decodedStrings[11])), this);
    }

    public void writeSettings(SettingsWriter settingswriter) {
        // Both values come from one snapshot, so the sender and the ad hoc flag always belong to
        // the same configuration even if a replacement happens meanwhile.
        EmailServiceConfiguration emailserviceconfiguration = configuration;
        settingswriter.setSender(emailserviceconfiguration.getSender());
        settingswriter.setAdHocTransferEnabled(emailserviceconfiguration.isEnableAdHocTransfer());
    }

    public void handleEmailRequest(EmailRequestEvent emailrequestevent) {
        EmailServiceConfiguration emailserviceconfiguration = configuration;
        // When the service is disabled, the event is returned without being marked handled, which
        // leaves it to any other handler.
        if (!emailserviceconfiguration.isEnabled()) {
            return;
        }
        try {
            SendEmailAction sendemailaction = createEmailAction(emailrequestevent, emailserviceconfiguration);
            sendemailaction.run();
            // The event counts as handled only when the action records no error. A thrown
            // exception is logged and not propagated, and it also leaves the event unhandled.
            if (sendemailaction.getError() == null) {
                emailrequestevent.setHandled();
            }
        } catch (Exception exception) {
            logger.log(Level.WARNING, decodedStrings[1], exception);
        }
    }

    public void handleAdHocEmail(AdHocEmailEvent adhocemailevent) {
        EmailServiceConfiguration emailserviceconfiguration = configuration;
        if (!emailserviceconfiguration.isEnabled()) {
            return;
        }
        // Ad hoc mail needs two flags: the service must be enabled and ad hoc transfer must be
        // allowed. If either is false, the event stays unhandled.
        if (!emailserviceconfiguration.isEnableAdHocTransfer()) {
            return;
        }
        try {
            SendEmailAction sendemailaction = createEmailAction(adhocemailevent, emailserviceconfiguration);
            sendemailaction.run();
            if (sendemailaction.getError() == null) {
                adhocemailevent.setHandled();
            }
        } catch (Exception exception) {
            logger.log(Level.WARNING, decodedStrings[1], exception);
        }
    }

    public void handlePropertyRequest(PropertyRequest propertyrequest) {
        // Properties.getProperty returns null for an unknown name, so the request then receives
        // null as its value.
        propertyrequest.setValue(properties.getProperty(propertyrequest.getName()));
    }

    /**
     * Called once for each new session. It binds the get and set message classes to this handler
     * and registers the shared assemblers, so that session can exchange configuration messages.
     */
    public void handle(RequestEvent requestevent) {
        Session session = requestevent.getSession();
        session.bind(cachedClass5 != null ? cachedClass5 : (cachedClass5 = EmailServiceHandler.loadClass(decodedStrings[2])), this);
        session.bind(cachedClass6 != null ? cachedClass6 : (cachedClass6 = EmailServiceHandler.loadClass(decodedStrings[3])), this);
        registerAssemblers(session, ASSEMBLERS);
    }

    public void onEmailServiceConfigurationEvent(EmailServiceConfigurationEvent emailserviceconfigurationevent) {
        emailserviceconfigurationevent.initialize(configuration, properties);
    }

    /**
     * The reply reuses the request's session and id, so the client can match the answer to its
     * request. The two fields are read one after the other, not under a lock.
     */
    public void handle(GetEmailServiceConfigurationMsg getemailserviceconfigurationmsg) {
        EmailServiceConfiguration emailserviceconfiguration = configuration;
        Properties properties = this.properties;
        new EmailServiceConfigurationMsg(getemailserviceconfigurationmsg.getSession(), getemailserviceconfigurationmsg.getId(), emailserviceconfiguration, properties).send();
        getemailserviceconfigurationmsg.setHandled();
    }

    /**
     * Synchronized so that concurrent updates cannot interleave their file writes and field swaps.
     * Both files are written before either field changes. If the settings write throws, memory
     * keeps the old values. If the properties write throws, the settings file already holds the
     * new configuration while memory still holds the old one. Any Throwable becomes an error reply
     * carrying its toString() text.
     */
    public synchronized void handle(SetEmailServiceConfigurationMsg setemailserviceconfigurationmsg) {
        try {
            EmailServiceConfiguration emailserviceconfiguration = setemailserviceconfigurationmsg.getConfiguration();
            settingsFile.write(emailserviceconfiguration);
            Properties properties = setemailserviceconfigurationmsg.getProperties();
            propertiesFile.write(properties);
            configuration = emailserviceconfiguration;
            this.properties = properties;
            // The broadcast uses the values just assigned, so listeners receive exactly what was
            // written to the files.
            new ConfigurationBroadcaster(context, configuration, properties).broadcast();
            sendOk(setemailserviceconfigurationmsg.getSession(), setemailserviceconfigurationmsg.getId());
        } catch (Throwable throwable) {
            sendError(setemailserviceconfigurationmsg.getSession(), setemailserviceconfigurationmsg.getId(), decodedStrings[0], throwable.toString());
        } finally {
            // In the finally block, so the message is marked handled whether the update succeeded
            // or failed.
            setemailserviceconfigurationmsg.setHandled();
        }
    }

    private EmailServiceConfiguration loadConfiguration() throws IOException {
        // The cast requires the stored object to be an EmailServiceConfiguration. Anything else
        // fails with a ClassCastException at construction time.
        return settingsFile.isAvailable() ? (EmailServiceConfiguration) settingsFile.read() : DEFAULT_CONFIGURATION;
    }

    private Properties loadProperties() throws IOException {
        return propertiesFile.isAvailable() ? (Properties) propertiesFile.read() : DEFAULT_PROPERTIES;
    }

    private void bindEvents() {
        context.bind(cachedClass7 != null ? cachedClass7 : (cachedClass7 = EmailServiceHandler.loadClass(decodedStrings[6])), this);
        context.bind(cachedClass8 != null ? cachedClass8 : (cachedClass8 = EmailServiceHandler.loadClass(decodedStrings[7])), this);
        context.bind(cachedClass9 != null ? cachedClass9 : (cachedClass9 = EmailServiceHandler.loadClass(decodedStrings[5])), this);
    }

    /**
     * Copies the connection, credential, key-alias and debug-file settings from the snapshot, and
     * takes the recipient, subject and body from the event. The sender falls back to the
     * configured one: if the event's from value fails StringTools.isValidString, for example when
     * it is null, the configured sender is used instead.
     */
    private SendEmailAction createEmailAction(EmailRequestEvent emailrequestevent, EmailServiceConfiguration emailserviceconfiguration) {
        SendEmailAction sendemailaction = new SendEmailAction();
        sendemailaction.setDomain(new MftDomain("", ""));
        sendemailaction.setHostname(emailserviceconfiguration.getHost());
        sendemailaction.setPort(emailserviceconfiguration.getPort());
        sendemailaction.setConnectionType(emailserviceconfiguration.getConnectionType());
        sendemailaction.setUsername(emailserviceconfiguration.getUsername());
        sendemailaction.setPassword(emailserviceconfiguration.getPassword());
        sendemailaction.setPublicEncryptionKey(emailserviceconfiguration.getEncryptionKeyAlias());
        sendemailaction.setPrivateSigningKey(emailserviceconfiguration.getSigningKeyAlias());
        String requestedFrom = emailrequestevent.getFrom();
        String from = StringTools.isValidString(requestedFrom) ? emailrequestevent.getFrom() : emailserviceconfiguration.getSender();
        sendemailaction.setFrom(from);
        sendemailaction.setTo(emailrequestevent.getTo());
        sendemailaction.setSubject(emailrequestevent.getSubject());
        sendemailaction.setBody(emailrequestevent.getBody());
        sendemailaction.setDebugFile(emailserviceconfiguration.getDebugFile());
        return sendemailaction;
    }

    /**
     * Same construction as the EmailRequestEvent overload, with the recipient, subject, body and
     * requested sender taken from the ad hoc event.
     */
    private SendEmailAction createEmailAction(AdHocEmailEvent adhocemailevent, EmailServiceConfiguration emailserviceconfiguration) {
        SendEmailAction sendemailaction = new SendEmailAction();
        sendemailaction.setDomain(new MftDomain("", ""));
        sendemailaction.setHostname(emailserviceconfiguration.getHost());
        sendemailaction.setPort(emailserviceconfiguration.getPort());
        sendemailaction.setConnectionType(emailserviceconfiguration.getConnectionType());
        sendemailaction.setUsername(emailserviceconfiguration.getUsername());
        sendemailaction.setPassword(emailserviceconfiguration.getPassword());
        sendemailaction.setPublicEncryptionKey(emailserviceconfiguration.getEncryptionKeyAlias());
        sendemailaction.setPrivateSigningKey(emailserviceconfiguration.getSigningKeyAlias());
        String requestedFrom = adhocemailevent.getFrom();
        String from = StringTools.isValidString(requestedFrom) ? adhocemailevent.getFrom() : emailserviceconfiguration.getSender();
        sendemailaction.setFrom(from);
        sendemailaction.setTo(adhocemailevent.getTo());
        sendemailaction.setSubject(adhocemailevent.getSubject());
        sendemailaction.setBody(adhocemailevent.getBody());
        sendemailaction.setDebugFile(emailserviceconfiguration.getDebugFile());
        return sendemailaction;
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError with the original as its cause. The
     * outer catch rethrows it through sneakyThrow, so callers can use this method in field
     * initializers and expressions without a throws clause.
     */
    static Class loadClass(String className) {
        try                {
            try {
            return Class.forName(className);
        }  catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError().initCause(cnfe);
        }
                }
            catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type arguments are erased at run time, so this cast does not check anything and
        // the original throwable propagates unchanged. The RuntimeException return type only lets
        // callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    // First step of decoding an obfuscated string literal.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here. Inputs of any other length, including zero,
        // pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions, so index 5 uses the same key as index 0.
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning means equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    /**
     * Runs once at class initialization. It builds the defaults used whenever a data file is
     * absent, and the assembler array shared by all sessions.
     */
    static
    {
        DEFAULT_CONFIGURATION = new EmailServiceConfiguration("", 25, "", "", "", "", "", "", "", false, false);
        DEFAULT_PROPERTIES = new Properties();
        DEFAULT_PROPERTIES.setProperty(xorDecode(toXorChars("")), "");
        DEFAULT_PROPERTIES.setProperty(xorDecode(toXorChars("")), "");
        DEFAULT_PROPERTIES.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        DEFAULT_PROPERTIES.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        DEFAULT_PROPERTIES.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        DEFAULT_PROPERTIES.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        DEFAULT_PROPERTIES.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        DEFAULT_PROPERTIES.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        ASSEMBLERS = (new ManagerMsgAssembler[] {
            new GetEmailServiceConfigurationMsg.Assembler(), new EmailServiceConfigurationMsg.Assembler(), new SetEmailServiceConfigurationMsg.Assembler()
        });
    }

    /**
     * Looked up by position throughout the class, both for log messages and for the class names
     * passed to loadClass. Reordering the entries changes which class each cached field resolves.
     */
    private static final String decodedStrings[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

}
