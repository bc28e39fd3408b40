/*
 * Carries a domain name and a ServiceDescriptor as one management message, with a nested Assembler
 * that serializes them. The domain name goes through BytesCodec2 as a string and the descriptor
 * through XmlObjectAssembler. createOutgoing obtains a fresh id from the session through
 * GetIdRequest before construction, while restore takes the id from its caller. accept dispatches
 * to the nested Handler, and the message Class is loaded lazily and cached in messageClass.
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
    /**
     * Assigned by Assembler.getMessageClass on its first call and returned unchanged afterwards.
     */
    static Class messageClass;

    public static SetEventServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        // A GetIdRequest is fired on the same session for every outgoing message, so its id is
        // known before construction.
        return new SetEventServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    public SetEventServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);
        // Both arguments pass Assert.notNull before assignment, and restore uses this constructor,
        // so incoming and outgoing messages get the same check.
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
        return texts[1];
    }

    public String getParametersString() {
        // Joins the texts[0] prefix with the id; id 7 yields that prefix followed by 7.
        return new StringBuffer().append(texts[0]).append(id).toString();
    }

    /**
     * A handler not implementing SetEventServiceMsg.Handler causes a ClassCastException at this
     * cast.
     */
    protected void accept(EventHandler handler) {
        ((SetEventServiceMsg.Handler) handler).handle(this);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
     * as its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Reverses the XOR masking applied to the string constants.
    private static char[] toXorChars(String s) {
        // Only a single-character string is altered, by XOR with the extra constant; other lengths
        // pass through as char arrays.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    /**
     * Cycles five keys by index modulo 5, so index 3 uses 113 and index 8 uses 113 again; the
     * array is XORed in place and the string is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] texts = {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Fixed type code 135 reported for this message kind.
            return 135;
        }

        public Class getMessageClass() {
            if (SetEventServiceMsg.messageClass == null) {
                // Inside Assembler, texts refers to the Assembler's own array, not the outer one,
                // so the class name comes from Assembler.texts[1].
                SetEventServiceMsg.messageClass = SetEventServiceMsg.loadClass(texts[1]);
            }
            return SetEventServiceMsg.messageClass;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetEventServiceMsg msg = (SetEventServiceMsg) message;
            // The domain name is written before the descriptor, and restore reads in the same
            // order; the same Assembler.texts[0] value is passed to both writeString and
            // readString, so the two sides must stay in step.
            BytesCodec2.writeString(msg.getDomainName(), texts[0], output);
            XmlObjectAssembler.store(msg.getDescriptor(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            String domainName = BytesCodec2.readString(input, texts[0]);
            // The cast assumes the next object on the stream is a ServiceDescriptor; any other
            // type fails with ClassCastException.
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(input);
            return new SetEventServiceMsg(session, id, domainName, descriptor);
        }

        // Reverses the XOR masking applied to the string constants.
        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x3e;
            }
            return chars;
        }

        /**
         * Uses the same index-modulo-5 XOR scheme as the outer decode, with its own keys.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 22;
                        break;
                    case 3:
                        key = 84;
                        break;
                    default:
                        key = 62;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * Shadows the outer texts within Assembler; index 0 serves string encoding and index 1 the
         * class name.
         */
        private static final String[] texts = {
                decode(toXorChars("")),
                decode(toXorChars(""))
        };

    }

    /**
     * Receivers implement this; accept passes the message itself to handle.
     */
    public interface Handler extends EventHandler {
        void handle(SetEventServiceMsg event);
    }
}
