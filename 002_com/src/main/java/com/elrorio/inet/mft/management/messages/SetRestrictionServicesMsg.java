/*
 * Represents a request to apply an array of ServiceDescriptors to a named domain as a management
 * message, with a nested Assembler that writes and reads it on a stream. Outgoing messages take
 * their id from a GetIdRequest fired on the session. Incoming ones are rebuilt from a session, an
 * id and the stream, and the domain string is read before the descriptor array, mirroring store.
 * accept passes the message to a SetRestrictionServicesMsg.Handler. Each class initialises its
 * strings once, through its own decode helpers.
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
 * Set restriction ServiceDescriptors on a given domain.
 */
public class SetRestrictionServicesMsg extends ManagerMsg {
    public static SetRestrictionServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors) {
        // The id request completes before construction, so the constructor always receives an id
        // obtained through the same session.
        return new SetRestrictionServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptors);
    }

    private final String domainName;
    private final ServiceDescriptor[] descriptors;

    public SetRestrictionServicesMsg(Session session, long id, String domainName, ServiceDescriptor[] descriptors) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Only the array reference is checked; its elements are not. The array is stored as given,
        // without copying, so later changes by the caller show through getDescriptors.
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public String getName() {
        // The outer names array holds two strings; getName returns the second and
        // getParametersString uses the first.
        return names[1];
    }

    public String getParametersString() {
        // The id is appended in decimal, so id 7 gives names[0] followed by 7.
        return names[0] + id;
    }

    /**
     * Dispatch depends on the handler type: a handler that does not implement this class's Handler
     * makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetRestrictionServicesMsg.Handler) handler).handle(this);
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
            // ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError whose cause
            // is the original exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // A single-character string gets one extra XOR here; any other length is returned as plain
        // chars.
        if (chars.length == 1)
            chars[0] ^= 'R';
        return chars;
    }

    private static String decode(char[] chars) {
        // The key repeats every five positions: index 0 and index 5 use the same key, index 3 uses
        // the fourth key.
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= ((i % 5 == 0) ? 0x43 :
                    (i % 5 == 1) ? 0x58 :
                            (i % 5 == 2) ? 0x4c :
                                    (i % 5 == 3) ? 0x06 : 0x52);

        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 136;
        }

        /**
         * names here is the Assembler's own array, which shadows the outer one. The first
         * successful call stores the loaded class in the outer static field, and later calls
         * return it without loading again.
         */
        public Class getMessageClass() {
            return null != SetRestrictionServicesMsg.messageClass ? SetRestrictionServicesMsg.messageClass
                    : (SetRestrictionServicesMsg.messageClass = SetRestrictionServicesMsg.loadClass(names[1]));
        }

        public void store(ManagerMsg msg, OutputStream os) throws IOException {
            SetRestrictionServicesMsg m = (SetRestrictionServicesMsg) msg;

            // The domain string is written before the descriptor array, matching the read order in
            // restore.
            BytesCodec2.writeString(m.getDomainName(), names[0], os);
            XmlObjectAssembler.store(m.getDescriptors(), os);
        }

        public ManagerMsg restore(Session s, long id, InputStream is) throws IOException {
            String domainName = BytesCodec2.readString(is, names[0]);
            // The whole array is restored as one object, and the cast requires the stream to hold
            // a ServiceDescriptor array.
            ServiceDescriptor[] descriptors = (ServiceDescriptor[]) XmlObjectAssembler.restore(is);

            return new SetRestrictionServicesMsg(s, id, domainName, descriptors);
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
                chars[0] ^= '\u0012';
            return chars;
        }

        /**
         * Returns the interned string decoded from the given char array.
         */
        private static String decode(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++)
                chars[i] ^= ((i % 5 == 0) ? 0x25 :
                        (i % 5 == 1) ? 0x45 :
                                (i % 5 == 2) ? 0x40 :
                                        (i % 5 == 3) ? 0x6e : 0x12);

            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetRestrictionServicesMsg event);
    }
}
