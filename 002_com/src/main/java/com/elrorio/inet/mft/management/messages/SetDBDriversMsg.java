/*
 * Carries a request to set a list of database drivers as a String array. createOutgoing takes a
 * new id from the session through GetIdRequest and builds the message. The nested Assembler writes
 * the whole array as one object through XmlObjectAssembler and restores it the same way. accept
 * passes the message to a Handler, and static initializers build the string constants used for the
 * name, the parameters string and the class lookup.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDBDriversMsg extends ManagerMsg {
    private final String[] drivers;
    static Class messageClass;

    public static SetDBDriversMsg createOutgoing(Session session, String[] drivers) {
        return new SetDBDriversMsg(session, new GetIdRequest(session).fire().getId(), drivers);
    }

    /**
     * The array is checked by Assert.notNull and then kept as given, not copied, so later changes
     * by the caller show through getDrivers.
     */
    public SetDBDriversMsg(Session session, long id, String[] drivers) {
        super(session, id);
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    /**
     * Returns the stored array itself, so a caller that edits it alters this message.
     */
    public String[] getDrivers() {
        return drivers;
    }

    public String getName() {
        return encodedStrings[0];
    }

    /**
     * Appends the inherited id after a constant prefix from the outer table.
     */
    public String getParametersString() {
        return new StringBuffer()
                .append(encodedStrings[1])
                .append(id)
                .toString();
    }

    /**
     * Only a SetDBDriversMsg.Handler can receive the message; other handler types fail the cast.
     */
    protected void accept(EventHandler handler) {
        ((SetDBDriversMsg.Handler) handler).handle(this);
    }

    static Class loadClass(String className) {
        try {
            try {
                // Loading by name defers the class lookup to the first call instead of linking it
                // at compile time.
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final String[] encodedStrings;

    static {
        // Two entries are built, one for the name and one for the parameter prefix; the order of
        // the array decides which getter gets which.
        encodedStrings = new String[] {
                decodeString(toKeyChars("")), decodeString(toKeyChars(""))
        };
    }

    private static char[] toKeyChars(String originalValue) {
        char achar[] = originalValue.toCharArray();
        // A single-character input is pre-XORed with the slot-4 key value before decoding; any
        // other length is returned unchanged.
        if(achar.length == 1)
            achar[0] ^= 64;
        return achar;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char achar[]) {
        for(int j = 0; j < achar.length; j++) {
            // Each character at position j is XORed with key slot j % 5, so a ten-character input
            // uses each slot twice.
            char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 103 : j % 5 == 1 ? 61 : j % 5 == 2 ? 84 : j % 5 == 3 ? 42 : 64));
            achar[j] = c;
        }

        return (new String(achar)).intern();
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler treat the throwable as the inferred type, letting
        // checked exceptions pass through loadClass.
        throw (T) thrown;
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 20;
        }

        public Class getMessageClass() {
            // This Assembler holds a single String rather than an array, and that string is the
            // class name passed to loadClass on the first call.
            return SetDBDriversMsg.messageClass == null
                    ? (SetDBDriversMsg.messageClass = SetDBDriversMsg.loadClass(encodedStrings))
                    : SetDBDriversMsg.messageClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            SetDBDriversMsg msg = (SetDBDriversMsg) managerMsg;
            // The array is the only payload, so store and restore each make one XmlObjectAssembler
            // call.
            XmlObjectAssembler.store(msg.getDrivers(), outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            // The cast expects XmlObjectAssembler to give back a String array; any other type read
            // from the stream raises ClassCastException.
            String[] drivers = (String[]) (String[]) XmlObjectAssembler.restore(inputStream);
            return new SetDBDriversMsg(session, id, drivers);
        }

        private static final String encodedStrings;

        static {
            // Built once when the Assembler class initializes.
            encodedStrings = decodeString(toKeyChars(""));
        }

        private static char[] toKeyChars(String originalValue) {
            char achar[] = originalValue.toCharArray();
            if(achar.length == 1)
                achar[0] ^= 9;
            return achar;
        }

        // XOR-decodes an obfuscated string constant with a five-character key
        private static String decodeString(char achar[]) {
            for(int j = 0; j < achar.length; j++) {
                // Uses its own key values, separate from the outer class's decoder, so each
                // class's table has to be built by its own method.
                char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 88 : j % 5 == 1 ? 119 : j % 5 == 2 ? 6 : j % 5 == 3 ? 63 : 9));
                achar[j] = c;
            }

            return (new String(achar)).intern();
        }
    }

    /**
     * Receivers of driver-list messages implement this; accept calls handle with the message.
     */
    public interface Handler extends EventHandler {
        void handle(SetDBDriversMsg event);
    }
}
