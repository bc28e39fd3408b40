/*
 * Carries a domain name and a service descriptor as a management message of type 135. Outgoing
 * instances take their id from a GetIdRequest fired on the session. Incoming ones are rebuilt by
 * the nested Assembler: store writes the domain name and then the descriptor, and restore reads
 * them back in that order and hands them to the public constructor. Handlers receive the message
 * through accept, which requires the nested Handler interface. Display strings and the class name
 * the Assembler resolves come from tables filled in static initializers when each class loads.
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

public class SetEventServiceMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public static SetEventServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        // The id comes from firing a GetIdRequest on the same session, while restore passes in the
        // id it is given, so both paths end in the same constructor.
        return new SetEventServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    public SetEventServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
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
        return messageStrings[1];
    }

    public String getParametersString() {
        // The first table entry is followed directly by the id with no separator, so an id of 42
        // yields that entry's text and then "42".
        return new StringBuffer().append(messageStrings[0]).append(id).toString();
    }

    /**
     * Any handler that does not implement SetEventServiceMsg.Handler makes this cast throw
     * ClassCastException.
     */
    protected void accept(final EventHandler handler) {
        ((SetEventServiceMsg.Handler) handler).handle(this);
    }

    private static final String[] messageStrings;
    static Class eventServiceMsgClass;

    static {
        messageStrings = new String[]{
            unmask(prepareChars("")),
            unmask(prepareChars("")),
        };
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so getMessageClass can call this without declaring an exception.
     */
    static  Class classForName(final String s) {
        try {
            return Class.forName(s);
        } catch (final ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-char input is changed here, XORed with 12; after unmask also applies k(0)=69,
     * that char ends up XORed with 12^69=73.
     */
    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 12);
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmask(final char[] chars) {
        for (int length = chars.length, i = 0; i < length; i++) {
            chars[i] = (char) (chars[i] ^ k(i % 5));
        }
        return new String(chars).intern();
    }

    private static int k(final int n) {
        // Returns 69, 88, 81 and 62 for 0 to 3 and 12 otherwise; callers pass i % 5, so the key
        // repeats every five chars and index 5 uses 69 again.
        return (n != 0) ? ((n != 1) ? ((n == 2) ? 81 : ((n == 3) ? 62 : 12)) : 88) : 69;
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 135;
        }

        public Class getMessageClass() {
            return (SetEventServiceMsg.eventServiceMsgClass != null) ? SetEventServiceMsg.eventServiceMsgClass : (SetEventServiceMsg.eventServiceMsgClass = SetEventServiceMsg.classForName(Assembler.assemblerStrings[1]));
        }

        public void store(final ManagerMsg managerMsg, final OutputStream outputStream) throws IOException {
            final SetEventServiceMsg delegate = (SetEventServiceMsg) managerMsg;
            // restore passes the same table entry to readString, so both sides must use one entry
            // and keep the order of domain name first, then descriptor.
            BytesCodec2.writeString(delegate.getDomainName(), Assembler.assemblerStrings[0], outputStream);
            XmlObjectAssembler.store(delegate.getDescriptor(), outputStream);
        }

        public ManagerMsg restore(final Session session, final long n, final InputStream inputStream) throws IOException {
            // The cast throws ClassCastException if the stream holds an object other than a
            // ServiceDescriptor.
            return new SetEventServiceMsg(session, n, BytesCodec2.readString(inputStream, Assembler.assemblerStrings[0]), (ServiceDescriptor) XmlObjectAssembler.restore(inputStream));
        }

        private static final String[] assemblerStrings;

        static {
            assemblerStrings = new String[]{
                unmask(prepareChars("")),
                unmask(prepareChars("")),
            };
        }

        private static char[] prepareChars(final String s) {
            final char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ '(');
            }
            return chars;
        }

        // Reverses the XOR masking of the string constants.
        private static String unmask(final char[] chars) {
            for (int length = chars.length, i = 0; i < length; i++) {
                chars[i] = (char) (chars[i] ^ k(i % 5));
            }
            return new String(chars).intern();
        }

        private static int k(final int n) {
            return (n != 0) ? ((n != 1) ? ((n == 2) ? 77 : ((n == 3) ? 61 : '(')) : 95) : 16;
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetEventServiceMsg message);
    }
}
