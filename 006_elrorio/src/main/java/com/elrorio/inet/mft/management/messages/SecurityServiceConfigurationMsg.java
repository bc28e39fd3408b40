/*
 * Carries one SecurityServiceConfiguration as a manager message tied to a session and request id,
 * delivered to listeners by casting them to the nested Handler. The nested Assembler writes the
 * configuration as a single object through XmlObjectAssembler and, on restore, reads it back,
 * casts it and wraps it in a new message with the supplied session and request id. Text for
 * getName and getParametersString comes from a two-entry constant array decoded at class
 * initialization, and the message Class is resolved by name once and cached in a static field
 * shared with the Assembler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SecurityServiceConfigurationMsg extends ManagerMsg {

    /**
     * Checked with Assert.notNull in the constructor before being kept.
     */
    private final SecurityServiceConfiguration configuration;
    static Class messageClass;
    /**
     * Unlike the sibling messages, index 0 here feeds getName and index 1 feeds the parameter
     * prefix, so swapping entries changes which text each method shows.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    public SecurityServiceConfigurationMsg(Session session, long requestId,
                                           SecurityServiceConfiguration configuration) {
        super(session, requestId);

        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Appends the id field inherited from ManagerMsg to a constant prefix.
        return strings[1] + id;
    }        

    /*-[ Event Handler Interface ]-------------------------------------------------------------------------------------*/

    protected void accept(EventHandler eventHandler) {
        ((SecurityServiceConfigurationMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Converting to NoClassDefFoundError keeps the cause attached while letting getMessageClass
     * stay free of checked exceptions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Masked string constants are decoded with a repeating five-value XOR key.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // The extra XOR applies only when the input has exactly one character.
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position modulo 5 picks the key, so indices 0, 5 and 10 all use the first key and
            // index 4 uses the default branch.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Resolved once when Assembler is initialized and used by getMessageClass as the name for
         * Class.forName.
         */
        private static final String className = decode(toChars(""));

        public int getMessageType() {
            return 154;
        }

        public Class getMessageClass() {
            // Assigns the looked-up Class into the outer static field inside the conditional, so
            // later calls skip Class.forName.
            return SecurityServiceConfigurationMsg.messageClass == null ?
                    (SecurityServiceConfigurationMsg.messageClass = SecurityServiceConfigurationMsg.classForName(className))
                    : SecurityServiceConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            SecurityServiceConfigurationMsg msg = (SecurityServiceConfigurationMsg)message;
            // The whole configuration is the only content written, so restore reads a single
            // object and nothing else.
            XmlObjectAssembler.store(msg.getConfiguration(), out);
        }

        public ManagerMsg restore(Session session, long requestId, InputStream in) throws IOException {
            // A stream holding any other object type causes ClassCastException at this cast.
            SecurityServiceConfiguration configuration = (SecurityServiceConfiguration) XmlObjectAssembler.restore(in);
            return new SecurityServiceConfigurationMsg(session, requestId, configuration);
        }

        // Masked string constants are decoded with a repeating five-value XOR key.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x6e;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 112;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 28;
                        break;
                    default:
                        key = 110;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    public interface Handler extends EventHandler {

    	public void handle(SecurityServiceConfigurationMsg response);
    }
}
