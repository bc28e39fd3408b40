/*
 * Carries an email service configuration and an accompanying Properties set as one manager
 * message. Outgoing messages take their id from a GetIdRequest fired on the session, while
 * incoming ones are rebuilt by the nested Assembler under type code 24 with the id already known.
 * The Assembler writes the configuration first and the properties second through
 * XmlObjectAssembler and reads them back in that same order. Receivers get the message through
 * accept, which calls an EmailServiceConfigurationMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailServiceConfigurationMsg extends ManagerMsg {

    /**
     * Fires a GetIdRequest on the same session for every call to get a new id, then applies the
     * constructor's null checks to both values.
     */
    public static EmailServiceConfigurationMsg createOutgoing(Session session, EmailServiceConfiguration configuration, Properties properties) {
        return new EmailServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration, properties);
    }

    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    public EmailServiceConfigurationMsg(Session session, long id, EmailServiceConfiguration configuration, Properties properties) {
        super(session, id);
        // Each value is checked by Assert.notNull just before it is stored, so a null
        // configuration is rejected before the properties are even looked at.
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the Properties object that was passed in, not a copy, so changes to it alter what
     * store writes.
     */
    public Properties getProperties() {
        return properties;
    }

    public String getName() {
        return labels[1];
    }

    /**
     * Joins the first label and the id, so id 7 yields labels[0] followed by "7".
     */
    public String getParametersString() {
        return labels[0]+id;
    }

    /**
     * The cast throws ClassCastException when the handler does not implement
     * EmailServiceConfigurationMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((EmailServiceConfigurationMsg.Handler)handler).handle(this);
    }

    /**
     * Null until Assembler.getMessageClass first fills it; later calls return the cached class.
     */
    static Class emailServiceConfigurationMsgClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so
     * callers need not catch a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] labels = {decodeText(decodeChars("")), decodeText(decodeChars(""))};

    // Decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; longer inputs go to decodeText
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    private static String decodeText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by position modulo 5, and the result is interned.
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // 24 identifies this message, against 31 for domains, 27 for failover configuration
            // and 90 for access-rule requests in this package.
            return 24;
        }

        public Class getMessageClass() {
            // Looks the class up by name only while the cached field is null, storing the result
            // for later calls.
            return EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass ==  null ? EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass = EmailServiceConfigurationMsg.loadClass(className) : EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            EmailServiceConfigurationMsg getEmailServiceConfigurationMsg = (EmailServiceConfigurationMsg)msg;
            EmailServiceConfiguration configuration = getEmailServiceConfigurationMsg.getConfiguration();
            // The configuration must be written before the properties, because restore reads the
            // two objects back in exactly this order.
            XmlObjectAssembler.store(configuration, out);
            Properties properties = getEmailServiceConfigurationMsg.getProperties();
            XmlObjectAssembler.store(properties, out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            EmailServiceConfiguration configuration = (EmailServiceConfiguration)XmlObjectAssembler.restore(in);
            // Reading in the other order would cast the configuration to Properties and throw
            // ClassCastException; a null from either read fails the constructor's checks.
            Properties properties = (Properties)XmlObjectAssembler.restore(in);
            return new EmailServiceConfigurationMsg(session, id, configuration, properties);
        }

        private static final String className = decodeText(decodeChars(""));

        // Decodes the obfuscated string constants
        private static char[] decodeChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x5b;
            }
            return chars;
        }

        private static String decodeText(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Implemented by receivers that accept dispatches this message to.
     */
    public interface Handler extends EventHandler {
        void handle(EmailServiceConfigurationMsg msg);
    }
}
