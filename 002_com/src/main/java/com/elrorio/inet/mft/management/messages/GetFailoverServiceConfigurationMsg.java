/*
 * Represents a management message of type 26 with no payload beyond its id, and is built the same
 * way as the other id-only messages. createOutgoing fires a GetIdRequest on the session to get the
 * id, and accept passes received messages to a Handler. The nested Assembler's store writes
 * nothing and only asserts that the message's class equals the class it loads. restore rebuilds
 * the message from the session and the id. As in the email service message, index 0 of both string
 * tables is the name or class name, and index 1 is the prefix or assertion message.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetFailoverServiceConfigurationMsg extends ManagerMsg {

    /**
     * Cached by Assembler.getMessageClass and null before its first call.
     */
    static Class messageClass;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    /**
     * The session supplies the id through GetIdRequest before the message is built; restore takes
     * a different route, where the id is passed in.
     */
    public static GetFailoverServiceConfigurationMsg createOutgoing(Session session) {
        long id = new GetIdRequest(session).fire().getId();
        GetFailoverServiceConfigurationMsg sms = new GetFailoverServiceConfigurationMsg(session, id);
        return sms;
    }

    public GetFailoverServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    /**
     * Prefix from index 1 followed by the id, e.g. id 12 ends the text with "12".
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * Index 0 is the name, the same order GetEmailServiceConfigurationMsg uses.
     */
    public String getName() {
        return strings[0];
    }

    /**
     * A handler that does not implement this class's Handler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((GetFailoverServiceConfigurationMsg.Handler)handler).handle(this);
    }

    /**
     * Turns a checked lookup failure into an unchecked NoClassDefFoundError that still carries the
     * original cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // One-character inputs get this XOR with 0x78 and then key 4 in decode, a net XOR of 0x7C.
        // Longer strings skip this step.
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position i uses the key for i % 5, e.g. index 8 uses key 31.
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

        public int getMessageType() {
            // The number 26 identifies this message kind.
            return 26;
        }

        public Class getMessageClass() {
            if (GetFailoverServiceConfigurationMsg.messageClass == null) {
                // Reads the class name from index 0 and loads it once, after which the shared
                // cache answers.
                String className = strings[0];
                GetFailoverServiceConfigurationMsg.messageClass = GetFailoverServiceConfigurationMsg.loadClass(className);
            }
            return GetFailoverServiceConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            // Compares exact classes without writing any bytes; the second table entry is passed
            // as the assertion message.
            Class cls = this.getMessageClass();
            Class tcls = msg.getClass();
            Assert.areEqual(cls, tcls, strings[1]);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Builds the message without reading from in, in line with the empty store.
            return new GetFailoverServiceConfigurationMsg(session, id);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // A single character gets 0x28 here and key 62 in decode, a net XOR of 0x16.
                chars[0] ^= 0x28;
            }
            return chars;
        }

        // Decodes an entry of the obfuscated string table.
        private static String decode(char[] chars) {
            // Uses its own key cycle, so the outer class's decode cannot be used on this table.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 81;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 47;
                        break;
                    default:
                        key = 40;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(GetFailoverServiceConfigurationMsg event);
    }
}
