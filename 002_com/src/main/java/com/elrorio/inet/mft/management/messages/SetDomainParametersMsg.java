/*
 * Carries a request to change a domain's description, holding the domain name and the new
 * description text. createOutgoing takes a fresh id from the session through GetIdRequest. The
 * nested Assembler writes both strings through BytesCodec2, name first and description second,
 * with the same codec argument, and restore reads them back in that order. accept dispatches to a
 * Handler, and static tables built at class initialization supply the message name, the parameter
 * prefix and the class name for the lazy class lookup.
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

public class SetDomainParametersMsg extends ManagerMsg {
    private final String domainName;
    private final String newDescription;
    static Class messageClass;

    public static SetDomainParametersMsg createOutgoing(Session session, String domainName, String newDescription) {
        return new SetDomainParametersMsg(session, new GetIdRequest(session).fire().getId(), domainName, newDescription);
    }

    /**
     * Assert.notNull checks both strings, so an empty description is accepted but a null one is
     * not.
     */
    public SetDomainParametersMsg(Session session, long id, String domainName, String newDescription) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(newDescription);
        this.newDescription = newDescription;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getNewDescription() {
        return newDescription;
    }

    public String getName() {
        return encodedStrings[1];
    }

    /**
     * The output shows only the prefix and the id; the domain name and description are not
     * included.
     */
    public String getParametersString() {
        return new StringBuffer()
                .append(encodedStrings[0])
                .append(id)
                .toString();
    }

    /**
     * Works only for handlers that implement SetDomainParametersMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((SetDomainParametersMsg.Handler) handler).handle(this);
    }

    /**
     * Wraps a missing class in NoClassDefFoundError with its cause kept, then throws it through
     * rethrow.
     */
    static Class loadClass(String className) {
        try {
            try {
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
        // Filled once at class initialization; getName reads entry 1 and getParametersString reads
        // entry 0.
        encodedStrings = new String[] {
                decodeString(toKeyChars("")), decodeString(toKeyChars(""))
        };
    }

    private static char[] toKeyChars(String originalValue) {
        // Returns the input as it is unless it holds exactly one character, which is first XORed
        // with the slot-4 key value.
        char achar[] = originalValue.toCharArray();
        if(achar.length == 1)
            achar[0] ^= 43;
        return achar;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char achar[]) {
        for(int j = 0; j < achar.length; j++) {
            // XORs each character with the key slot picked by j % 5, writing the result back into
            // the same array.
            char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 5 : j % 5 == 1 ? 13 : j % 5 == 2 ? 90 : j % 5 == 3 ? 87 : 43));
            achar[j] = c;
        }

        return (new String(achar)).intern();
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The compiler takes T as an unchecked type here, so any throwable leaves without being
        // declared.
        throw (T) thrown;
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 34;
        }

        public Class getMessageClass() {
            // The class is looked up by name only on the first call; after that the cached Class
            // in the outer class is returned.
            return SetDomainParametersMsg.messageClass == null
                    ? (SetDomainParametersMsg.messageClass = SetDomainParametersMsg.loadClass(encodedStrings[1]))
                    : SetDomainParametersMsg.messageClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            SetDomainParametersMsg msg = (SetDomainParametersMsg) managerMsg;
            // Both strings use the same second argument, so restore must use it too for each read.
            BytesCodec2.writeString(msg.getDomainName(), encodedStrings[0], outputStream);
            BytesCodec2.writeString(msg.getNewDescription(), encodedStrings[0], outputStream);
        }

        /**
         * Reads the name and then the description; reading them in the other order would swap the
         * two fields without any error.
         */
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BytesCodec2.readString(inputStream, encodedStrings[0]);
            String newDescription = BytesCodec2.readString(inputStream, encodedStrings[0]);
            return new SetDomainParametersMsg(session, id, domainName, newDescription);
        }

        private static final String[] encodedStrings;

        static {
            // Built once when the Assembler class initializes; store and restore use only entry 0,
            // and getMessageClass uses entry 1.
            encodedStrings = new String[] {
                    decodeString(toKeyChars("")), decodeString(toKeyChars(""))
            };
        }

        private static char[] toKeyChars(String originalValue) {
            char achar[] = originalValue.toCharArray();
            if(achar.length == 1)
                achar[0] ^= 14;
            return achar;
        }

        // XOR-decodes an obfuscated string constant with a five-character key
        private static String decodeString(char achar[]) {
            for(int j = 0; j < achar.length; j++) {
                char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 71 : j % 5 == 1 ? 63 : j % 5 == 2 ? 123 : j % 5 == 3 ? 80 : 14));
                achar[j] = c;
            }

            return (new String(achar)).intern();
        }
    }

    /**
     * Receivers of domain-parameter changes implement this; accept calls handle with the message.
     */
    public interface Handler extends EventHandler {
        void handle(SetDomainParametersMsg event);
    }
}
