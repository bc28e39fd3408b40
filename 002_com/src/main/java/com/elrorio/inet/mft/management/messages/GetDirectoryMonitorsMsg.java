/*
 * Defines a management message that names one domain and asks for that domain's directory
 * monitors. Its only payload besides its id is the domain name. createOutgoing fires a
 * GetIdRequest on the session to get the id and then builds the message. The nested Assembler
 * handles type 151: it writes the domain name with BytesCodec2 on store and reads it back on
 * restore, building a new message for the receiving session. Incoming messages reach code through
 * accept and the Handler interface. The outer class and the Assembler each build their own string
 * table with toChars and decode.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetDirectoryMonitorsMsg extends ManagerMsg {

    private final String domainName;
    /**
     * Filled the first time Assembler.getMessageClass runs and null until then; the Assembler
     * reads and writes this field directly.
     */
    static Class messageClass;
    /**
     * Built once during class initialisation. Index 0 prefixes the parameters string and index 1
     * is what getName returns.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    /**
     * The id comes from the session's GetIdRequest before the message exists, whereas restored
     * messages get their id from the caller of restore.
     */
    public static GetDirectoryMonitorsMsg createOutgoing(Session session, String domainName) {
        long id = new GetIdRequest(session).fire().getId();
        return new GetDirectoryMonitorsMsg(session, id, domainName);
    }

    public GetDirectoryMonitorsMsg(Session session, long id, String domainName) {
        super(session, id);
        // restore also goes through this constructor, so a domain name read from the stream meets
        // the same check as an outgoing one.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() { return domainName; }

    /**
     * The first table entry followed by the decimal id, e.g. id 42 ends the text with "42"; the
     * domain name is not part of it.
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
     * The handler must implement this class's Handler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((GetDirectoryMonitorsMsg.Handler)handler).handle(this);
    }

    /**
     * A missing class becomes a NoClassDefFoundError that keeps the ClassNotFoundException as its
     * cause, so callers handle no checked exception.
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
        // Only a one-character input gets this extra XOR. With decode's index-0 key of 10, that
        // character ends up XORed with 9 ^ 10 = 3; empty and longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions, e.g. index 7 gives 7 % 5 = 2 and key 102. XOR
            // with the same key twice restores a character.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

        /**
         * This fixed number is what ties this Assembler to the message kind.
         */
        public int getMessageType() {
            return 151;
        }

        public Class getMessageClass() {
            // Loads the class named by this Assembler's second table entry only while the shared
            // cache is still null.
            if (GetDirectoryMonitorsMsg.messageClass == null) {
                String className = strings[1];
                GetDirectoryMonitorsMsg.messageClass = GetDirectoryMonitorsMsg.loadClass(className);
            }
            return GetDirectoryMonitorsMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            GetDirectoryMonitorsMsg getDirectoryMonitorsMsg = (GetDirectoryMonitorsMsg)msg;
            String domainName = getDirectoryMonitorsMsg.getDomainName();
            // The domain name is the whole payload, and the first table entry goes to BytesCodec2
            // alongside it. restore passes the same entry, which keeps the two sides symmetric.
            BytesCodec2.writeString(domainName, strings[0], out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // The id is not in the stream; it comes in as an argument.
            String domainName = BytesCodec2.readString(in, strings[0]);
            return new GetDirectoryMonitorsMsg(session, id, domainName);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            // Same one-character pre-XOR as in the outer class, but with 0x48, so together with
            // key 127 at index 0 a lone character is XORed with 0x37.
            if (chars.length == 1) {
                chars[0] ^= 0x48;
            }
            return chars;
        }

        // Decodes an entry of the obfuscated string table.
        private static String decode(char[] chars) {
            // This table has its own five keys, so the outer decode cannot be used on it.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 77;
                        break;
                    case 3:
                        key = 100;
                        break;
                    default:
                        key = 72;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(GetDirectoryMonitorsMsg event);
    }
}
