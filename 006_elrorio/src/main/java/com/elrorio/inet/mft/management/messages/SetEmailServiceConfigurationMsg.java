/*
 * Carries an email service configuration together with a Properties set as a management message
 * with its own id. It also turns both to and from a byte stream. createOutgoing gets a new id
 * through GetIdRequest and builds the message. The nested Assembler, registered under type 25,
 * writes the configuration and then the properties as two XML objects in a row, and reads them
 * back in that order. accept passes the message to a Handler. The name and parameter prefix are
 * decoded once at class load.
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
    private static final String PARAMETERS_PREFIX = decode(toChars(""));
    private static final String NAME = decode(toChars(""));

    public static SetEmailServiceConfigurationMsg createOutgoing(Session session, EmailServiceConfiguration configuration, Properties properties) {
        // The id is taken from the GetIdRequest fired on the given session.
        return new SetEmailServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration, properties);

    }

    public SetEmailServiceConfigurationMsg(Session session, long id, EmailServiceConfiguration configuration, Properties properties) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        // Both objects are kept as passed, not copied, so changes the caller makes to the
        // Properties afterwards show up in what store writes.
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        // The id is appended in decimal, so id 3 gives the prefix followed by 3.
        return PARAMETERS_PREFIX + id;
    }

    protected void accept(EventHandler handler) {
        ((SetEmailServiceConfigurationMsg.Handler)handler).handle(this);
    }

    // Masks the first character of single-character constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character string gets this XOR; any other length passes straight to
            // decode.
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by position mod 5 and repeats, so positions 2, 7 and 12 share a
            // key.
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal constants share one String instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 25;
        }

        public Class getMessageClass() {
            return SetEmailServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream dos) throws IOException {
            SetEmailServiceConfigurationMsg message = (SetEmailServiceConfigurationMsg)msg;
            // The configuration must come before the properties, because restore casts the first
            // XML object to EmailServiceConfiguration and the second to Properties.
            XmlObjectAssembler.store(message.getConfiguration(), dos);
            XmlObjectAssembler.store(message.getProperties(), dos);
        }

        public ManagerMsg restore(Session session, long id, InputStream dis) throws IOException {
            EmailServiceConfiguration configuration = (EmailServiceConfiguration) XmlObjectAssembler.restore(dis);
            // If the objects arrive out of order or with other types, one of the casts throws
            // ClassCastException before any message is built.
            Properties properties = (Properties) XmlObjectAssembler.restore(dis);
            return new SetEmailServiceConfigurationMsg(session, id, configuration, properties);
        }
    }

    public interface Handler extends EventHandler {
    
        public void handle(SetEmailServiceConfigurationMsg msg);
    }
}
