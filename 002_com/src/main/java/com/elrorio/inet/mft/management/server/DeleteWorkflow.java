/*
 * Serves the email-service settings for one event context: it loads a configuration object and a
 * Properties set from two data files, or falls back to built-in defaults when a file is not
 * available, and keeps both in volatile fields. After construction it binds itself to the event
 * context, to each domain announced on the bus and to each client session, so later requests
 * arrive through its handler methods. Email sends, default-address lookups and property lookups
 * read the current configuration snapshot. A set message writes both files first, then swaps the
 * in-memory values, fires a change event and replies to the session.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.DomainStopListener;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.DefaultAddressLookup;
import com.elrorio.inet.mft.DefaultAddressLookupListener;
import com.elrorio.inet.mft.EmailRequest;
import com.elrorio.inet.mft.EmailRequestListener;
import com.elrorio.inet.mft.EmailSender;
import com.elrorio.inet.mft.SecurityListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.PropertyLookup;
import com.elrorio.inet.mft.common.PropertyLookupListener;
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

public class DeleteWorkflow extends AbstractManagerHandler implements ConnectionHandler2, GetEmailServiceConfigurationMsg.Handler, SetEmailServiceConfigurationMsg.Handler {
    /**
     * Shared fallback returned by loadConfiguration when the configuration file is not available;
     * every instance that finds no file holds this same object.
     */
    private static final EmailServiceConfiguration DEFAULT_CONFIGURATION;
    /**
     * Shared fallback returned by loadProperties when the properties file is not available; filled
     * once in the static block.
     */
    private static final Properties DEFAULT_PROPERTIES;
    /**
     * One array, built once in the static block, that each new session receives so it can assemble
     * the get, reply and set configuration messages.
     */
    private static final ManagerMsgAssembler[] MESSAGE_ASSEMBLERS;
    private final DataFile configurationFile;
    private final DataFile propertiesFile;
    
    /**
     * Volatile so handlers on other threads see a replacement at once; readers copy it into a
     * local before use so one request sees a single snapshot.
     */
    private volatile EmailServiceConfiguration configuration;
    private volatile Properties properties;
    
    /**
     * Text table built at class load; entries serve as log and error messages and as class names
     * passed to loadClass.
     */
    private static final String[] encodedStrings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };
    
    /**
     * Both files are checked with Assert.notNull and read before registerListeners runs, so no
     * bound handler can be reached while configuration or properties is still null; a failed read
     * throws IOException and nothing is registered.
     */
    public DeleteWorkflow(EventContext eventContext, DataFile configurationFile, DataFile propertiesFile) throws IOException {
        super(eventContext);
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        this.configuration = loadConfiguration();
        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
        this.properties = loadProperties();
        logger.log(Level.INFO, encodedStrings[2]);
        registerListeners();
    }
    
    /**
     * Binds this handler into each domain that appears on the bus, under four classes loaded by
     * name and cached in static fields on first use.
     */
    public void handle(DomainBusEvent domainBusEvent) {
        MftDomain domain = domainBusEvent.getDomain();
        domain.bind(cachedClass1 == null ? (cachedClass1 = loadClass(encodedStrings[3])) : cachedClass1, this);
        domain.bind(cachedClass2 == null ? (cachedClass2 = loadClass(encodedStrings[6])) : cachedClass2, this);
        domain.bind(cachedClass3 == null ? (cachedClass3 = loadClass(encodedStrings[5])) : cachedClass3, this);
        domain.bind(cachedClass4 == null ? (cachedClass4 = loadClass(encodedStrings[4])) : cachedClass4, this);
    }
    
    /**
     * Copies the sender and the ad-hoc flag from one configuration snapshot into the lookup, so
     * both values come from the same version even if a set message lands meanwhile.
     */
    public void lookupDefaultAddress(DefaultAddressLookup defaultAddressLookup) {
        EmailServiceConfiguration emailServiceConfiguration = this.configuration;

        
        defaultAddressLookup.setSender(emailServiceConfiguration.getSender());
        defaultAddressLookup.setEnableAdHocTransfer(emailServiceConfiguration.isEnableAdHocTransfer());

    }
    
    
    /**
     * Does nothing while the service is disabled, leaving the request unhandled; it is marked
     * handled only when the action reports no error, and any exception is logged as a warning and
     * also leaves it unhandled.
     */
    public void sendEmail(EmailRequest emailRequest) {
        EmailServiceConfiguration emailServiceConfiguration = this.configuration;
        if (!emailServiceConfiguration.isEnabled()) return;
        try {
            SendEmailAction sendEmailAction = buildSendAction(emailRequest, emailServiceConfiguration);
            sendEmailAction.run();
            if (sendEmailAction.getError() == null) {
                emailRequest.setHandled();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[1], e);
        }
    }
    
    /**
     * Fills a send action from the server settings plus the request's addresses and text; the
     * request's own sender is used only when StringTools.isValidString accepts it, otherwise the
     * configured sender is used.
     */
    private SendEmailAction buildSendAction(EmailRequest emailRequest, EmailServiceConfiguration emailServiceConfiguration) {
        SendEmailAction sendEmailAction = new SendEmailAction();
        sendEmailAction.setDomain(new MftDomain("", ""));
        sendEmailAction.setHostname(emailServiceConfiguration.getHost());
        sendEmailAction.setPort(emailServiceConfiguration.getPort());
        sendEmailAction.setConnectionType(emailServiceConfiguration.getConnectionType());
        sendEmailAction.setUsername(emailServiceConfiguration.getUsername());
        sendEmailAction.setPassword(emailServiceConfiguration.getPassword());
        sendEmailAction.setPublicEncryptionKey(emailServiceConfiguration.getEncryptionKeyAlias());
        sendEmailAction.setPrivateSigningKey(emailServiceConfiguration.getSigningKeyAlias());
        sendEmailAction.setFrom(StringTools.isValidString(emailRequest.getFrom()) ? emailRequest.getFrom() : emailServiceConfiguration.getSender());
        sendEmailAction.setTo(emailRequest.getTo());
        sendEmailAction.setSubject(emailRequest.getSubject());
        sendEmailAction.setBody(emailRequest.getBody());
        sendEmailAction.setDebugFile(emailServiceConfiguration.getDebugFile());
        return sendEmailAction;
    }
    
    /**
     * Needs both the enabled flag and the ad-hoc flag; with either false it returns at once and
     * the sender stays unhandled, otherwise it follows the same send, check and log path as
     * sendEmail.
     */
    public void sendAdHocEmail(EmailSender emailSender) {
        EmailServiceConfiguration emailServiceConfiguration = this.configuration;
        if (!emailServiceConfiguration.isEnabled() || !emailServiceConfiguration.isEnableAdHocTransfer()) {
            return;
        }
        try {
            SendEmailAction sendEmailAction = buildSendAction(emailSender, emailServiceConfiguration);
            sendEmailAction.run();
            if (sendEmailAction.getError() == null) {
                emailSender.setHandled();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[1], e);
        }
    }
    
    /**
     * Same mapping as the EmailRequest overload, reading addresses and text from an EmailSender
     * instead.
     */
    private SendEmailAction buildSendAction(EmailSender emailSender, EmailServiceConfiguration emailServiceConfiguration) {
        SendEmailAction sendEmailAction = new SendEmailAction();
        sendEmailAction.setDomain(new MftDomain("", ""));
        sendEmailAction.setHostname(emailServiceConfiguration.getHost());
        sendEmailAction.setPort(emailServiceConfiguration.getPort());
        sendEmailAction.setConnectionType(emailServiceConfiguration.getConnectionType());
        sendEmailAction.setUsername(emailServiceConfiguration.getUsername());
        sendEmailAction.setPassword(emailServiceConfiguration.getPassword());
        sendEmailAction.setPublicEncryptionKey(emailServiceConfiguration.getEncryptionKeyAlias());
        sendEmailAction.setPrivateSigningKey(emailServiceConfiguration.getSigningKeyAlias());
        sendEmailAction.setFrom(StringTools.isValidString(emailSender.getFrom()) ? emailSender.getFrom() : emailServiceConfiguration.getSender());
        sendEmailAction.setTo(emailSender.getTo());
        sendEmailAction.setSubject(emailSender.getSubject());
        sendEmailAction.setBody(emailSender.getBody());
        sendEmailAction.setDebugFile(emailServiceConfiguration.getDebugFile());
        return sendEmailAction;
    }
    
    public void lookupProperty(PropertyLookup propertyLookup) {
        // Properties.getProperty yields null for a name it does not hold, so an unknown name sets
        // a null value on the lookup.
        propertyLookup.setValue(properties.getProperty(propertyLookup.getName()));
    }
    
    /**
     * Gives each new session two bindings to this handler and the shared assemblers, which lets
     * the session decode the get and set configuration messages.
     */
    public void handle(RequestEvent messageEvent) {
        Session session = messageEvent.getSession();
        session.bind(cachedClass5 == null ? (cachedClass5 = loadClass(encodedStrings[7])) : cachedClass5, this);
        session.bind(cachedClass6 == null ? (cachedClass6 = loadClass(encodedStrings[8])) : cachedClass6, this);
        registerAssemblers(session, MESSAGE_ASSEMBLERS);
    }
    
    public void provideConfiguration(EmailServiceConfigurationQuery query) {
        // Passes the current configuration and properties objects themselves, not copies.
        query.setResult(configuration, properties);
    }
    
    public void handle(GetEmailServiceConfigurationMsg getEmailServiceConfigurationMsg) {
        // Answers on the requesting session with the request id so the client can match the reply,
        // then marks the request handled.
        new EmailServiceConfigurationMsg(getEmailServiceConfigurationMsg.getSession(), getEmailServiceConfigurationMsg.getId(), configuration, properties).send();
        getEmailServiceConfigurationMsg.setHandled();
    }
    
    /**
     * Synchronized so two set messages cannot interleave their file writes and field swaps. Both
     * files are written before either field changes, so a write failure leaves the in-memory
     * values untouched; the change event fires only after the swap, so listeners reading this
     * object see the new values. Any Throwable becomes an error reply carrying its text, and the
     * message is marked handled in every case.
     */
    public synchronized void handle(SetEmailServiceConfigurationMsg setEmailServiceConfigurationMsg) {
        try {
            EmailServiceConfiguration configuration = setEmailServiceConfigurationMsg.getConfiguration();
            this.configurationFile.write(configuration);
            Properties properties1 = setEmailServiceConfigurationMsg.getProperties();
            this.propertiesFile.write(properties1);
            this.configuration = configuration;
            this.properties = properties1;
            new EmailServiceConfigurationChangedEvent(eventContext, this.configuration, this.properties).fire();
            sendOk(setEmailServiceConfigurationMsg.getSession(), setEmailServiceConfigurationMsg.getId());
        } catch (Throwable t) {
            sendError(setEmailServiceConfigurationMsg.getSession(), setEmailServiceConfigurationMsg.getId(), encodedStrings[0], t.toString());
        } finally {
            setEmailServiceConfigurationMsg.setHandled();
        }
    }
    
    /**
     * Reads and casts the stored object when the file is available, otherwise returns the shared
     * default; an IOException from the read propagates to the constructor.
     */
    private EmailServiceConfiguration loadConfiguration() throws IOException {
        return this.configurationFile.isAvailable() ? (EmailServiceConfiguration) this.configurationFile.read() : DEFAULT_CONFIGURATION;
    }
    
    private Properties loadProperties() throws IOException {
        return this.propertiesFile.isAvailable() ? (Properties) this.propertiesFile.read() : DEFAULT_PROPERTIES;
    }
    
    /**
     * Called last in the constructor; binds this object into the event context under three classes
     * loaded by name.
     */
    private void registerListeners() {
        eventContext.bind(cachedClass7 == null ? (cachedClass7 = loadClass(encodedStrings[10])) : cachedClass7, this);
        eventContext.bind(cachedClass8 == null ? (cachedClass8 = loadClass(encodedStrings[9])) : cachedClass8, this);
        eventContext.bind(cachedClass9 == null ? (cachedClass9 = loadClass(encodedStrings[11])) : cachedClass9, this);
    }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so the lazy
     * lookups in the bind calls need no checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    // Prepares an encoded string literal for decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only one-character inputs get this extra XOR; longer arrays are returned unchanged and
        // see only the position key in xorDecode.
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }
    
    // Decodes an encoded string literal with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        // Each character is XORed in place with the key picked by its index modulo 5; for example
        // index 7 gives 7 % 5 = 2 and key 116, and index 10 wraps back to key 53.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each decoded entry the canonical String instance for its content.
        return new String(chars).intern();
    }
    
    static {
        // Runs once at class load, before any instance exists, so the defaults and the assembler
        // array are ready for the first constructor call.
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
        MESSAGE_ASSEMBLERS = new ManagerMsgAssembler[] { new GetEmailServiceConfigurationMsg.Assembler(), new EmailServiceConfigurationMsg.Assembler(), new SetEmailServiceConfigurationMsg.Assembler() };
    }
    
    /**
     * Lazily filled class caches; each holds the result of the first loadClass call at its site
     * and is reused after that.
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
    

}
