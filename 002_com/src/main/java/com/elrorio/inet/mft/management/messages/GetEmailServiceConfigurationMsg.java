/*
 * Represents a management message of type 23 that carries only its id. createOutgoing gets the id
 * by firing a GetIdRequest on the session, and received messages go to a Handler through accept.
 * The nested Assembler sends no payload: store only asserts that the message's class equals the
 * class it loads, and restore rebuilds the message from the session and the id. Unlike the other
 * messages here, the table indices are swapped. The outer table's index 0 is the name and index 1
 * the parameters prefix; in the Assembler, index 0 is the class name and index 1 the assertion
 * message.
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

public class GetEmailServiceConfigurationMsg extends ManagerMsg {

    /**
     * Shared class cache written by Assembler.getMessageClass on its first call.
     */
    static Class messageClass;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    /**
     * The id is obtained before construction so every outgoing instance is tied to an id from its
     * session.
     */
    public static GetEmailServiceConfigurationMsg createOutgoing(Session session) {
        long id = new GetIdRequest(session).fire().getId();
        GetEmailServiceConfigurationMsg sms = new GetEmailServiceConfigurationMsg(session, id);
        return sms;
    }

    public GetEmailServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    /**
     * Index 1 here, not 0, supplies the prefix; e.g. id 5 gives that prefix followed by "5".
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * Index 0 holds the name in this class, the reverse of the order used for GetDomainsMsg.
     */
    public String getName() {
        return strings[0];
    }

    /**
     * The handler must implement this class's Handler or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((GetEmailServiceConfigurationMsg.Handler)handler).handle(this);
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, keeping it as the
     * cause.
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
        if (chars.length == 1) {
            // For a one-character input this XOR with 0x4c meets decode's index-0 key 108, a net
            // XOR of 0x20. The constant equals the key decode uses at index 4.
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle every five positions, e.g. index 12 uses key 37 because 12 % 5 = 2.
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

        public int getMessageType() {
            // The number 23 identifies this message kind.
            return 23;
        }

        public Class getMessageClass() {
            if (GetEmailServiceConfigurationMsg.messageClass == null) {
                // Index 0, not 1, names the class to load here, so swapping the table order would
                // load the wrong name.
                String className = strings[0];
                GetEmailServiceConfigurationMsg.messageClass = GetEmailServiceConfigurationMsg.loadClass(className);
            }
            return GetEmailServiceConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            // No bytes are written; the check compares exact classes, so a subclass instance is
            // not equal to the loaded class.
            Class cls = this.getMessageClass();
            Class tcls = msg.getClass();
            Assert.areEqual(cls, tcls, strings[1]);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Nothing is read from in, matching the empty payload from store.
            return new GetEmailServiceConfigurationMsg(session, id);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // A lone character is XORed with 0x2f and then with key 120, a net XOR of 0x57.
                chars[0] ^= 0x2f;
            }
            return chars;
        }

        // Decodes an entry of the obfuscated string table.
        private static String decode(char[] chars) {
            // This table's keys differ from the outer class's, so each decode only fits its own
            // table.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 11;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 62;
                        break;
                    default:
                        key = 47;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(GetEmailServiceConfigurationMsg event);
    }
}
