/*
 * Represents a manager message holding one domain name together with its id. createOutgoing gets a
 * fresh id from the session through GetIdRequest and attaches the given domain name. The nested
 * Assembler handles type code 151: on store it writes the domain name as the only payload, and on
 * restore it reads the name back and pairs it with the id the caller passes in. A delivered
 * message goes through accept to a GetDirectoryMonitorsMsg.Handler, which the event handler must
 * implement.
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

    public static GetDirectoryMonitorsMsg createOutgoing(Session session, String domainName) {
        // The id is fetched by firing a GetIdRequest on the same session.
        return new GetDirectoryMonitorsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public GetDirectoryMonitorsMsg(Session session, long id, String domainName) {
        super(session, id);
        // The name is checked with Assert.notNull before it is stored. store writes this field
        // directly.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        // Entry 1 is the name here, and entry 0 the prefix in getParametersString.
        return strings[1];
    }

    public String getParametersString() {
        // Joins the prefix constant with the id. For example, id 40 gives that constant followed
        // by "40".
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((GetDirectoryMonitorsMsg.Handler)handler).handle(this);
    }

    /**
     * Both entries are decoded once, when the class is loaded.
     */
    private static final String strings[] = { xorToString(xorToChars("")), xorToString(xorToChars("")) };
    /**
     * Left null until Assembler.getMessageClass resolves and caches the class.
     */
    static Class
            messageClass;

    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // Rethrows the lookup failure as an unchecked NoClassDefFoundError with the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorToChars(String string) {
        char[] cs = string.toCharArray();

        // Only a one-character input receives this XOR. All other lengths are returned as given.
        if (cs.length == 1) { cs[0] ^= 0x5c; }

        return cs;
    }

    // decodes a string constant with a repeating five-value XOR key
    private static String xorToString(char[] cs) {
        int _length = cs.length;

        for (int _i = 0; _length > _i; ++_i) {
            int offset;
            // Uses the character's index modulo 5. For example, index 9 gives 9 % 5 = 4, which
            // falls to the default offset 92.
            switch (_i % 5) {
            case 0: offset = 104; break;
            case 1: offset = 15; break;
            case 2: offset = 40; break;
            case 3: offset = 93; break;
            default: offset = 92; break;
            }
            cs[_i] = (char) (cs[_i] ^ offset);
        }

        // Interning keeps one shared instance for equal constants.
        return new String(cs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 151;
        }

        public Class getMessageClass() {
            // The first call resolves the class named by the Assembler's strings[1] and stores it
            // in the outer messageClass field. Later calls reuse it.
            return ( (GetDirectoryMonitorsMsg.messageClass != null) ? GetDirectoryMonitorsMsg.messageClass : (GetDirectoryMonitorsMsg.messageClass = GetDirectoryMonitorsMsg.classForName(strings[1])));
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // Writes the domain name as the sole payload. restore must read it with the same
            // second argument for the bytes to round-trip.
            BytesCodec2.writeString(((GetDirectoryMonitorsMsg) msg).getDomainName(), strings[0], stream);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream stream) throws IOException {
            // Reads the name using the same constant that store used. The id comes from the
            // caller, not from the stream.
            String domainName = BytesCodec2.readString(stream, strings[0]);
            return new GetDirectoryMonitorsMsg(session, msgId, domainName);
        }

        /**
         * Hides the outer strings array and is decoded with the Assembler's own key set.
         */
        private static final String strings[] = { xorToString(xorToChars("")), xorToString(xorToChars("")) };

        private static char[] xorToChars(String string) {
            char[] cs = string.toCharArray();

            if (cs.length == 1) { cs[0] ^= 0xd; }

            return cs;
        }

        // decodes a string constant with a repeating five-value XOR key
        private static String xorToString(char[] cs) {
            int _length = cs.length;

            for (int _i = 0; _length > _i; ++_i) {
                int offset;
                switch (_i % 5) {
                case 0: offset = 32; break;
                case 1: offset = 83; break;
                case 2: offset = 1; break;
                case 3: offset = 26; break;
                default: offset = 13; break;
                }
                cs[_i] = (char) (cs[_i] ^ offset);
            }

            return new String(cs).intern();
        }
    }

    public interface Handler extends EventHandler {
        /**
         * Receives each message that accept delivers.
         */
        void handle(GetDirectoryMonitorsMsg msg);
    }
}
