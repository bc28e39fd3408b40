/*
 * Represents a request to delete a whole domain by name, with the session and id held in
 * ManagerMsg. createOutgoing fires a GetIdRequest on the session for a new id, while restore
 * builds the message from an id supplied by the caller. The nested Assembler writes and reads the
 * domain name as a single BytesCodec2 string under type code 33. accept sends the message to a
 * DeleteDomainMsg.Handler. Static tables built at class load provide the display name, the
 * parameter text, the class name and the codec argument.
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

public class DeleteDomainMsg extends ManagerMsg {
    private final String domainName;
    static Class messageClass;
    private static final String[] strings;

    public static DeleteDomainMsg createOutgoing(
            Session inSession, String domainName) {
        // The id comes from the session's id request, so messages built here and messages rebuilt
        // by restore get their ids from different sources.
        long id = (new GetIdRequest(inSession)).fire().getId();
        return new DeleteDomainMsg(inSession, id, domainName);
    }

    public DeleteDomainMsg(Session inSession, long inId, String domainName) {
        super(inSession, inId);
        // The domain name must be non-null; an empty name is not rejected.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // The text is entry 0, id, entry 1, domain; for id 12 and domain "d" it is entry 0, "12",
        // entry 1, "d".
        return new StringBuffer().append(strings[0]).append(id)
                .append(strings[1]).append(this.domainName).toString();
    }

    protected void accept(EventHandler handler) {
        ((DeleteDomainMsg.Handler)handler).handle(this);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 127;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        while (length > n) {
            // Keys at positions 1 and 4 are both 127, the same value prepareChars uses, so a
            // one-character input is XORed with 127 and then with 10.
            array[n] ^= (char) (n % 5) == 0 ? 10
                    : (char) (n % 5) == 1 ? 127 : (char) (n % 5) == 2
                            ? 71
                            : (char) (n % 5) == 3 ? 39 : 127;
            n++;
        }
        return new String(array).intern();
    }

    static {
        // Indices 0 and 1 are used by getParametersString and index 2 by getName.
        strings = new String[] {
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars(""))};
    }

    public static class Assembler implements ManagerMsgAssembler {
        private static final String[] strings;

        public int getMessageType() {
            return 33;
        }

        public Class getMessageClass() {
            if (DeleteDomainMsg.messageClass == null) {
                // Loads the class named by entry 0 once and caches it in the outer class's static
                // field.
                DeleteDomainMsg.messageClass = DeleteDomainMsg.loadClass(strings[0]);
            }
            return DeleteDomainMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream inStream) throws IOException {
            DeleteDomainMsg deleteDomainMsg = (DeleteDomainMsg)msg;
            // The payload is only the domain name; the session and id are not written.
            BytesCodec2.writeString(deleteDomainMsg.getDomainName(), strings[1], inStream);
        }

        public ManagerMsg restore(Session inSession, long id, InputStream inStream)
                throws IOException {
            // Uses the same table entry as store, so the single string written there is read back
            // here.
            String domainName = BytesCodec2.readString(inStream, strings[1]);
            return new DeleteDomainMsg(inSession, id, domainName);
        }

        // Masks the first character of strings shorter than two characters.
        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 79;
            }
            return chars;
        }

        // XORs every character with a five-entry cyclic key.
        private static String decodeChars(char[] array) {
            int n = 0;
            int length = array.length;
            while (length > n) {
                array[n] ^= (char) (n % 5) == 0 ? 81
                        : (char) (n % 5) == 1 ? 78 : (char) (n % 5) == 2
                                ? 29
                                : (char) (n % 5) == 3 ? 113 : 79;
                n++;
            }
            return new String(array).intern();
        }

        static {
            strings = new String[] {
                     decodeChars(prepareChars("")),
                     decodeChars(prepareChars("")) };
        }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteDomainMsg event);
    }
}
