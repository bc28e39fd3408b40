/*
 * Carries a request to set the authentication service of a named domain, holding the domain name
 * and a ServiceDescriptor. createOutgoing takes a fresh id from the session through GetIdRequest
 * and builds the message. The nested Assembler writes it to a stream and reads it back: first the
 * domain name through BytesCodec2, then the descriptor through XmlObjectAssembler. accept hands
 * the message to a Handler. Both classes build their string constants in static initializers
 * before any method can use them.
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
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetAuthenticationServiceMsg extends ManagerMsg {
    private final String domainName;
    private final ServiceDescriptor descriptor;
    /**
     * Filled lazily by Assembler.getMessageClass on first use and reused after that; it starts as
     * null until then.
     */
    static Class messageClass;

    /**
     * Each outgoing message fires a GetIdRequest on the given session, so building one costs a
     * round through that request before the constructor runs.
     */
    public static SetAuthenticationServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        return new SetAuthenticationServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    /**
     * Both fields are checked with Assert.notNull before assignment, so a restore that yields a
     * null name or descriptor stops here rather than building a half-filled message.
     */
    public SetAuthenticationServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return encodedStrings[1];
    }

    /**
     * Joins a constant prefix from the static table with the numeric id inherited from ManagerMsg,
     * for example prefix followed by 42 when id is 42.
     */
    public String getParametersString() {
        return new StringBuffer()
                .append(encodedStrings[0])
                .append(id)
                .toString();
    }

    /**
     * The cast requires the handler to implement this class's Handler interface; any other
     * EventHandler gets a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetAuthenticationServiceMsg.Handler) handler).handle(this);
    }

    /**
     * A missing class becomes a NoClassDefFoundError carrying the original exception as its cause;
     * initCause returns a Throwable, so the outer catch passes it through rethrow to leave it
     * undeclared.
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
        // Runs once at class initialization, so getName and getParametersString always see the
        // finished table.
        encodedStrings = new String[] {
                decodeString(toKeyChars("")), decodeString(toKeyChars(""))
        };
    }

    /**
     * Only a one-character input is changed here, XORed with the same value the decoder uses for
     * key slot 4; longer inputs pass through as they are.
     */
    private static char[] toKeyChars(String originalValue) {
        char achar[] = originalValue.toCharArray();
        if(achar.length == 1)
            achar[0] ^= 92;
        return achar;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char achar[]) {
        for(int j = 0; j < achar.length; j++) {
            // Position j uses key slot j % 5, so positions 0, 5 and 10 share one key value and the
            // pattern repeats every five characters; an empty array leaves the loop at once.
            char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 82 : j % 5 == 1 ? 80 : j % 5 == 2 ? 31 : j % 5 == 3 ? 119 : 92));
            achar[j] = c;
        }

        // Interning lets equal results share one String instance across the classes that build the
        // same text.
        return (new String(achar)).intern();
    }

    // Throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The type parameter is inferred as RuntimeException at the call site, so checked
        // throwables leave without a throws clause; the declared return type lets callers write
        // throw rethrow(...).
        throw (T) thrown;
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 131;
        }

        public Class getMessageClass() {
            // A null cache triggers loadClass with the name from this class's table; the result is
            // stored in the outer class's static field and returned on later calls.
            return SetAuthenticationServiceMsg.messageClass == null
                    ? (SetAuthenticationServiceMsg.messageClass = SetAuthenticationServiceMsg.loadClass(encodedStrings[1]))
                    : SetAuthenticationServiceMsg.messageClass;
        }

        /**
         * Writes the domain name first and the descriptor second; restore must read them in this
         * same order.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            SetAuthenticationServiceMsg msg = (SetAuthenticationServiceMsg) managerMsg;
            BytesCodec2.writeString(msg.getDomainName(), encodedStrings[0], outputStream);
            XmlObjectAssembler.store(msg.getDescriptor(), outputStream);
        }

        /**
         * Reads with the same second BytesCodec2 argument used by store, so both sides agree on
         * how the name is coded.
         */
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BytesCodec2.readString(inputStream, encodedStrings[0]);
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
            return new SetAuthenticationServiceMsg(session, id, domainName, descriptor);
        }

        private static final String[] encodedStrings;

        static {
            encodedStrings = new String[] {
                    decodeString(toKeyChars("")), decodeString(toKeyChars(""))
            };
        }

        private static char[] toKeyChars(String originalValue) {
            char achar[] = originalValue.toCharArray();
            if(achar.length == 1)
                achar[0] ^= 82;
            return achar;
        }

        // XOR-decodes an obfuscated string constant with a five-character key
        private static String decodeString(char achar[]) {
            for(int j = 0; j < achar.length; j++) {
                char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 17 : j % 5 == 1 ? 58 : j % 5 == 2 ? 58 : j % 5 == 3 ? 44 : 82));
                achar[j] = c;
            }

            return (new String(achar)).intern();
        }
    }

    /**
     * Implemented by receivers of this message; accept dispatches to handle.
     */
    public interface Handler extends EventHandler {
        void handle(SetAuthenticationServiceMsg event);
    }
}
