/*
 * Carries an email service configuration and a Properties set of connection settings as one
 * management message, with a nested Assembler that writes and reads that pair on a stream.
 * createOutgoing gets a fresh id from the session through GetIdRequest before building the
 * message. Assembler.restore instead rebuilds the message from an id and stream supplied by its
 * caller. Handlers receive the message through accept, which dispatches to the nested Handler
 * interface, and the message Class is loaded by name on first use and cached in the static field
 * messageClass.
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

public class SetEmailServiceConfigurationMsg extends ManagerMsg {

    private final EmailServiceConfiguration configuration;
    private final Properties properties;
    /**
     * Set on the first call to Assembler.getMessageClass and reused afterwards; package-private so
     * the nested Assembler can read and assign it.
     */
    static Class messageClass;

    public static SetEmailServiceConfigurationMsg createOutgoing(Session session, EmailServiceConfiguration configuration, Properties connectionSettings) {
        // Each call fires one GetIdRequest on the same session, so an outgoing message costs one
        // id request before it exists.
        return new SetEmailServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration, connectionSettings);
    }

    public SetEmailServiceConfigurationMsg(Session session, long id, EmailServiceConfiguration configuration, Properties properties) {
        super(session, id);
        // Both values pass through Assert.notNull before being stored; restore builds messages
        // through this same constructor, so decoded messages meet the same check.
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getName() {
        return texts[1];
    }

    /**
     * Appends the numeric id after the texts[0] prefix; for id 42 the result is that prefix
     * followed by the characters 42.
     */
    public String getParametersString() {
        return new StringBuffer().append(texts[0]).append(id).toString();
    }

    /**
     * The cast means a handler that does not implement SetEmailServiceConfigurationMsg.Handler
     * fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetEmailServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError carrying the original as its cause,
     * so a missing class surfaces as an unchecked error from getMessageClass.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Reverses the XOR masking applied to the string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character string has its character XORed with the extra constant; empty and
        // longer strings come back as their plain char arrays.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, so index 7 takes
     * the case-2 key 85 and index 5 reuses the first key; the array is changed in place and the
     * result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class initialization; getName reads index 1 and getParametersString reads
     * index 0.
     */
    private static final String[] texts = {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 25;
        }

        public Class getMessageClass() {
            // Loads the class named by the Assembler's className only while the cache is empty;
            // later calls return the cached value.
            if (SetEmailServiceConfigurationMsg.messageClass == null) {
                SetEmailServiceConfigurationMsg.messageClass = SetEmailServiceConfigurationMsg.loadClass(className);
            }
            return SetEmailServiceConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetEmailServiceConfigurationMsg msg = (SetEmailServiceConfigurationMsg) message;
            // The configuration is written before the properties, and restore reads them in that
            // order, so the two methods must change together.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
            XmlObjectAssembler.store(msg.getProperties(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // The casts assume the stream holds an EmailServiceConfiguration followed by a
            // Properties object; any other type fails with ClassCastException.
            EmailServiceConfiguration scfg = (EmailServiceConfiguration) XmlObjectAssembler.restore(input);
            Properties properties = (Properties)XmlObjectAssembler.restore(input);
            return new SetEmailServiceConfigurationMsg(session, id, scfg, properties);
        }

        // Reverses the XOR masking applied to the string constants.
        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x2e;
            }
            return chars;
        }

        /**
         * Same per-index XOR scheme as the outer decode but with this Assembler's own five keys,
         * so a string prepared for one cannot be read with the other.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 111;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 112;
                        break;
                    default:
                        key = 46;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * The class name handed to loadClass by getMessageClass, set when the Assembler class is
         * initialized.
         */
        private static final String className = decode(toXorChars(""));

    }

    /**
     * Implemented by receivers of this message; accept calls handle with the message itself.
     */
    public interface Handler extends EventHandler {
        void handle(SetEmailServiceConfigurationMsg event);
    }
}
