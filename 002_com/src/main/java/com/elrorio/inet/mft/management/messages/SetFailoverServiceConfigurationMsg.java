/*
 * Carries a single FailoverServiceConfiguration as a management message, with a nested Assembler
 * that writes and reads it as one XmlObjectAssembler object. createOutgoing fires a GetIdRequest
 * on the session for a fresh id, while restore receives the id from its caller. Handlers get the
 * message through accept, which casts to the nested Handler. The message Class is found by name on
 * first request and cached in the static field messageClass.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetFailoverServiceConfigurationMsg extends ManagerMsg {

    private final FailoverServiceConfiguration configuration;
    /**
     * Written once by Assembler.getMessageClass when still null, then returned on later calls.
     */
    static Class messageClass;

    public static SetFailoverServiceConfigurationMsg createOutgoing(Session session, FailoverServiceConfiguration configuration) {
        // Fires one GetIdRequest per call, so the message id is assigned from the session before
        // construction.
        return new SetFailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    public SetFailoverServiceConfigurationMsg(Session session, long id, FailoverServiceConfiguration configuration) {
        super(session, id);
        // The configuration must pass Assert.notNull; restore also builds through this
        // constructor, so decoded messages face the same check.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        // Here the name comes from index 0 and the parameter prefix from index 1, the reverse of
        // the other messages in this package.
        return texts[0];
    }

    public String getParametersString() {
        // Appends the id after the texts[1] prefix; id 100 gives that prefix followed by 100.
        return new StringBuffer().append(texts[1]).append(id).toString();
    }

    /**
     * Throws ClassCastException if the handler does not implement
     * SetFailoverServiceConfigurationMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((SetFailoverServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * ClassNotFoundException becomes an unchecked NoClassDefFoundError with the original as its
     * cause.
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
        // Changes the character only when the string has exactly one; empty and longer strings
        // return unchanged as arrays.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    /**
     * Selects one of five keys by index modulo 5, so index 6 uses 122 and index 9 uses 101;
     * characters are XORed in place and the string is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] texts = {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Fixed type code 28 reported for this message kind.
            return 28;
        }

        public Class getMessageClass() {
            if (SetFailoverServiceConfigurationMsg.messageClass == null) {
                SetFailoverServiceConfigurationMsg.messageClass = SetFailoverServiceConfigurationMsg.loadClass(className);
            }
            return SetFailoverServiceConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetFailoverServiceConfigurationMsg msg = (SetFailoverServiceConfigurationMsg) message;
            // Stores only the configuration; restore reads exactly one object back, so adding a
            // field means changing both methods.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // Casts the restored object; anything other than a FailoverServiceConfiguration fails
            // with ClassCastException.
            FailoverServiceConfiguration scfg = (FailoverServiceConfiguration) XmlObjectAssembler.restore(input);
            return new SetFailoverServiceConfigurationMsg(session, id, scfg);
        }

        // Reverses the XOR masking applied to the string constants.
        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x39;
            }
            return chars;
        }

        /**
         * Same per-index XOR scheme as the outer decode, but with the Assembler's own five keys.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 31;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 96;
                        break;
                    case 3:
                        key = 10;
                        break;
                    default:
                        key = 57;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * Passed to loadClass by getMessageClass; set when the Assembler class initializes.
         */
        private static final String className = decode(toXorChars(""));

    }

    /**
     * Receivers implement this; accept calls handle with the message.
     */
    public interface Handler extends EventHandler {
        void handle(SetFailoverServiceConfigurationMsg event);
    }
}
