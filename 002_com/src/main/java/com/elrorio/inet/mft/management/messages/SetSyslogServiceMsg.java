/*
 * Represents a request that sets a syslog ServiceDescriptor on a named domain as a management
 * message, and handles its wire form through a nested Assembler. Outgoing messages get their id
 * through a GetIdRequest on the session. store writes the domain string and then the descriptor,
 * and restore reads them in that order to rebuild the message with the id it is given. accept
 * hands the message to a SetSyslogServiceMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.BytesCodec2;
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
 * Set the syslog service configuration on a given domain.
 */
public class SetSyslogServiceMsg extends ManagerMsg {
    public static SetSyslogServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        // Firing the id request first means construction waits until the session has supplied an
        // id.
        return new SetSyslogServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public SetSyslogServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);
        // Only domainName is asserted non-null; descriptor is stored as given, so getDescriptor
        // and store can see null.
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return names[0];
    }

    public String getParametersString() {
        // The id is appended in decimal after names[1], so id 3 yields that string followed by 3.
        return names[1] + id;
    }

    /**
     * Casting to this class's Handler selects the overload for SetSyslogServiceMsg; a handler of
     * another type makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetSyslogServiceMsg.Handler) handler).handle(this);
    }

    /**
     * Message class, resolved lazily by the assembler.
     */
    static Class messageClass;


    private static final String[] names = {(decode(toXorChars(
            ""))), (decode(toXorChars(
            "")))};

    static Class loadClass(String name) {
        try {
            return Class.forName(name);

        } catch (ClassNotFoundException e) {
            // The unchecked NoClassDefFoundError carries the ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // A one-character string is masked with this extra key; strings of any other length are
        // left as they are.
        if (chars.length == 1)
            chars[0] ^= 'u';
        return chars;
    }

    private static String decode(char[] chars) {
        // The key cycles with period five over the index, so index 6 uses the second key.
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= ((i % 5 == 0) ? 0x24 :
                    (i % 5 == 1) ? 0x69 :
                            (i % 5 == 2) ? 0x1d :
                                    (i % 5 == 3) ? 0x5f : 0x75);

        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 200;
        }

        /**
         * names here is the Assembler's own array. The loaded class is kept in the outer static
         * field, so loadClass runs again only while that field is still null.
         */
        public Class getMessageClass() {
            return null != SetSyslogServiceMsg.messageClass ? SetSyslogServiceMsg.messageClass
                    : (SetSyslogServiceMsg.messageClass = SetSyslogServiceMsg.loadClass(names[0]));
        }

        public void store(ManagerMsg msg, OutputStream os) throws IOException {
            SetSyslogServiceMsg m = (SetSyslogServiceMsg) msg;

            // The domain string precedes the descriptor on the stream, so restore must read it
            // first.
            BytesCodec2.writeString(m.getDomainName(), names[1], os);
            XmlObjectAssembler.store(m.getDescriptor(), os);
        }

        public ManagerMsg restore(Session s, long id, InputStream is) throws IOException {
            String domainName = BytesCodec2.readString(is, names[1]);
            // The cast requires that the next object on the stream is a ServiceDescriptor, or it
            // throws ClassCastException.
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(is);

            return new SetSyslogServiceMsg(s, id, domainName, descriptor);
        }


        private static final String[] names = {(decode(toXorChars(
                ""))), (decode(toXorChars(
                "")))};


        /**
         * Returns the chars of the given string, masking a lone character with the key.
         */
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1)
                chars[0] ^= '\'';
            return chars;
        }

        /**
         * Returns the interned string decoded from the given char array.
         */
        private static String decode(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++)
                chars[i] ^= ((i % 5 == 0) ? 0x44 :
                        (i % 5 == 1) ? 0x1a :
                                (i % 5 == 2) ? 0x05 :
                                        (i % 5 == 3) ? 0x04 : 0x27);

            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetSyslogServiceMsg msg);
    }
}
