/*
 * Carries a request that assigns a password service, given as a service descriptor, to a named
 * domain, and turns it to and from a byte stream. createOutgoing fires a GetIdRequest on the
 * session to get the message id before it constructs the message. Assembler.store writes the
 * domain name and then the descriptor, and restore reads them back in the same order and rebuilds
 * the message through the public constructor. getMessageClass loads the message class once and
 * keeps it in the shared static messageClass.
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

/**
 * Message that sets the password service of a domain.
 */
public class SetPasswordServiceMsg extends ManagerMsg {

    /**
     * @param session Session
     * @param domainName String
     * @param descriptor ServiceDescriptor
     * @return message
     */
    public static SetPasswordServiceMsg createOutgoing(final Session session,
                                                  String domainName,
                                                  ServiceDescriptor descriptor) {
        // The message id comes from the GetIdRequest fired on this session.
        GetIdRequest getIdRequest = new GetIdRequest(session);
        long id = getIdRequest.fire().getId();
        return new SetPasswordServiceMsg(session, id, domainName, descriptor);
    }

    private final String domainName;
    private final ServiceDescriptor descriptor;
    /**
     * Shared cache for the loaded message class; it stays null until Assembler.getMessageClass
     * first fills it.
     */
    static Class messageClass;

    /**
     * @param session Session
     * @param id long
     * @param domainName String
     * @param descriptor ServiceDescriptor
     */
    public SetPasswordServiceMsg(final Session session,
                            long id,
                            String domainName,
                            ServiceDescriptor descriptor) {
        // The superclass call comes first, and each field argument is then checked with
        // Assert.notNull before it is assigned.
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * @return String
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * @return ServiceDescriptor
     */
    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Computed once at class load; unlike the sibling messages, getName uses index 1 here and the
     * parameter prefix is index 0.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};

    public String getName() {
        return strings[1];
    }


    public String getParametersString() {
        // The prefix from strings[0] is followed by the id, so id 42 gives that prefix with 42
        // appended; the domain name is not included.
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * @param handler EventHandler
     */
    protected void accept(EventHandler handler) {
        ((SetPasswordServiceMsg.Handler) handler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ex) {
                // A missing class becomes a NoClassDefFoundError whose cause is the original
                // ClassNotFoundException.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable thrown) {
            // rethrow always throws, so control never reaches the throw here; it exists to satisfy
            // the compiler.
            throw rethrow(thrown);
        }
    }

    /**
     * Only an input of exactly one character is changed, by XOR with 87; empty or longer inputs
     * are returned unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 87;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int size = chars.length;
        int limit = size;
        for (int counter = 0; limit > counter; counter++) {
            char v = chars[counter];
            // Each char is XORed with one of five keys chosen by counter % 5; position 4 uses 87,
            // and position 5 wraps back to the first key, 64.
            chars[counter] = (char) (v ^ (0 == counter % 5 ? 64 : 1 == counter % 5 ? 30 : 2 == counter % 5 ? 122 : 3 == counter % 5 ? 111 : 87));
        }

        return new String(chars).intern();
    }

    /**
     * The cast to the type parameter T lets a checked Throwable pass through callers that do not
     * declare it.
     */
    private static  <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * strings[0] is given to both writeString and readString so that both directions match,
         * and strings[1] is the class name for getMessageClass.
         */
        private static final String[] strings = {(decodeString(xorChars(""))), (decodeString(xorChars("")))};

        public int getMessageType() {
            // A fixed type code for this message kind; the other assemblers shown report 133 and
            // 9.
            return 137;
        }

        public Class getMessageClass() {
            // On the first call this loads the class and stores it in the outer messageClass, and
            // later calls reuse it.
            return SetPasswordServiceMsg.messageClass == null ?
                    (SetPasswordServiceMsg.messageClass = SetPasswordServiceMsg.loadClass(strings[1])) : SetPasswordServiceMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream os) throws IOException {
            final SetPasswordServiceMsg message = (SetPasswordServiceMsg) msg;
            // The order here, domain name then descriptor, must match the reads in restore.
            BytesCodec2.writeString(message.getDomainName(), strings[0], os);
            XmlObjectAssembler.store(message.getDescriptor(), os);
        }

        public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
            String domainName = BytesCodec2.readString(is, strings[0]);
            // The cast assumes the next object in the stream is a ServiceDescriptor; any other
            // type throws ClassCastException.
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(is);
            // The public constructor applies the same null checks to the decoded domain name and
            // descriptor.
            return new SetPasswordServiceMsg(session, id, domainName, descriptor);
        }

        private static char[] xorChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 10;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            int size = chars.length;
            int limit = size;
            for (int counter = 0; limit > counter; counter++) {
                char v = chars[counter];
                // This uses the same five-position key cycle as the outer decodeString, with its
                // own keys and a one-character XOR of 10.
                chars[counter] = (char) (v ^ (0 == counter % 5 ? 55 : 1 == counter % 5 ? 124 : 2 == counter % 5 ? 80 : 3 == counter % 5 ? 120 : 10));
            }

            return new String(chars).intern();
        }
    }

    /**
     * accept casts the EventHandler it receives to this interface before it calls handle, so a
     * handler of another type causes a ClassCastException.
     */
    public interface Handler extends EventHandler {

        public void handle(SetPasswordServiceMsg msg);

    }
}
