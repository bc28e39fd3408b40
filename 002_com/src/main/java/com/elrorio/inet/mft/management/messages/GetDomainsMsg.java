/*
 * Represents a management message of type 30 that carries nothing but its id. createOutgoing fires
 * a GetIdRequest on the session for the id and builds the message. The nested Assembler writes no
 * bytes on store; it only checks that the message's runtime class is exactly the class it loads.
 * On restore it rebuilds the message from the session and the id alone. accept hands received
 * messages to a Handler, and Assembler.getMessageClass caches the loaded class in the outer
 * class's static field.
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

public class GetDomainsMsg extends ManagerMsg {

    /**
     * Null until Assembler.getMessageClass first loads and stores the class here.
     */
    static Class messageClass;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static GetDomainsMsg createOutgoing(Session session) {
        long id = new GetIdRequest(session).fire().getId();
        return new GetDomainsMsg(session, id);
    }

    /**
     * With no fields to check, the constructor only forwards session and id.
     */
    public GetDomainsMsg(Session session, long id) { super(session, id); }

    /**
     * The first table entry then the id in decimal, e.g. id 7 appends "7".
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(id);
        return sb.toString();
    }

    public String getName() {
        return strings[1];
    }

    /**
     * The cast fails with ClassCastException unless the handler implements GetDomainsMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((GetDomainsMsg.Handler)handler).handle(this);
    }

    /**
     * Rethrows a missing class as an unchecked NoClassDefFoundError with the original exception as
     * its cause.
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
        // A single character is XORed with 0x7d here and then with key 20 in decode, a net XOR of
        // 0x69. Other lengths are left for decode alone.
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index positions 1 and 4 both get key 125, so positions 1, 4, 6 and 9 share a key.
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

        public int getMessageType() {
            // The number 30 identifies this message kind.
            return 30;
        }

        public Class getMessageClass() {
            if (GetDomainsMsg.messageClass == null) {
                String className = strings[1];
                GetDomainsMsg.messageClass = GetDomainsMsg.loadClass(className);
            }
            return GetDomainsMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            // Nothing is written to out. The only action is comparing the exact runtime class with
            // the loaded class, passing the first table entry as the message, so a subclass
            // instance does not count as equal.
            Class cls = this.getMessageClass();
            Class tcls = msg.getClass();
            Assert.areEqual(cls, tcls, strings[0]);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Reads nothing from in, matching store, which writes nothing.
            return new GetDomainsMsg(session, id);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // 0x77 combined with index-0 key 77 gives a net XOR of 0x3A for a one-character
                // input.
                chars[0] ^= 0x77;
            }
            return chars;
        }

        // Decodes an entry of the obfuscated string table.
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 78;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 38;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainsMsg event);
    }
}
