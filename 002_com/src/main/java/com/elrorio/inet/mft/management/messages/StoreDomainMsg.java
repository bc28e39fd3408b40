/*
 * A management message carrying only a DomainDescriptor, with a nested Assembler that serialises
 * it as XML. createOutgoing fires a GetIdRequest on the session for the message id, while
 * Assembler.restore rebuilds the message with an id supplied by its caller. Unlike the other store
 * messages, neither the message nor its stream holds a domain name; the descriptor alone is
 * written and read. accept dispatches to the nested Handler, and the Assembler caches the message
 * class in the outer static field.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Stores <code>DomainDescriptor</code> into the system.
 *
 */
public class StoreDomainMsg extends ManagerMsg {

    /**
     * Must be non-null; it is the whole payload written by Assembler.store.
     */
    private final DomainDescriptor descriptor;
    /**
     * Lazily set by Assembler.getMessageClass and reused on later calls.
     */
    static Class domainMsgClass;
    /**
     * Index 1 supplies the message name and index 0 the prefix of the parameter string.
     */
    private static final String[] labels = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * Blocks on GetIdRequest so the new message carries a session-issued id.
     */
    public static StoreDomainMsg createOutgoing(Session session, DomainDescriptor descriptor) {
        return new StoreDomainMsg(session, new GetIdRequest(session).fire().getId(), descriptor);
    }

    /**
     * Only the descriptor is asserted non-null; the session and id go straight to ManagerMsg.
     */
    public StoreDomainMsg(Session session, long id, DomainDescriptor descriptor) {
        super(session, id);

        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public DomainDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return labels[1];
    }

    /**
     * Concatenates the label at index 0 with the numeric id.
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[0]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * Throws ClassCastException unless the handler implements StoreDomainMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((StoreDomainMsg.Handler)handler).handle(this);
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError with the original exception as its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Applies the extra XOR mask only when the input is exactly one character long.
     */
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x44;
        }
        return cs;
    }

    // Reverses the per-character XOR masking of the string constants.
    private static String decode(char[] cs) {
        // Each character is XORed with one of five keys picked by its position mod 5, for example
        // index 5 uses the case 0 key; the array is changed in place.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 68;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Assembles and disassembles <code>DomainDescriptor</code> message from byte stream.
     *
     */
    public static class Assembler implements ManagerMsgAssembler {

        /**
         * One label only, used as the class name passed to loadClass; this Assembler writes no
         * string field, so it needs no second label.
         */
        private static final String label = decode(prepare(""));

        public int getMessageType() {
            return 32;
        }

        /**
         * Resolves the class once and keeps it in StoreDomainMsg.domainMsgClass.
         */
        public Class getMessageClass() {
            if (StoreDomainMsg.domainMsgClass == null)
                return (StoreDomainMsg.domainMsgClass = StoreDomainMsg.loadClass(label));
            else
                return StoreDomainMsg.domainMsgClass;
        }

        /**
         * Writes nothing but the descriptor's XML form, so restore reads exactly one object.
         */
        public void store(ManagerMsg msgObj, OutputStream outputStream) throws IOException {
            StoreDomainMsg msg = (StoreDomainMsg)msgObj;
            XmlObjectAssembler.store(msg.getDescriptor(), outputStream);
        }

        /**
         * The cast throws ClassCastException if the stream holds some other XML object type.
         */
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            DomainDescriptor descriptor = (DomainDescriptor)XmlObjectAssembler.restore(inputStream);
            return new StoreDomainMsg(session, id, descriptor);
        }

        /**
         * Single-character mask specific to this nested class.
         */
        private static char[] prepare(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x1c;
            }
            return cs;
        }

        // Reverses the per-character XOR masking of the string constants.
        private static String decode(char[] cs) {
            // Same position-cycled XOR as the outer decode, but with this class's own five keys.
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 104;
                        break;
                    case 3:
                        key = 122;
                        break;
                    default:
                        key = 28;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }

    }

    /**
     * Implemented by receivers that accept calls with the typed message.
     */
    public interface Handler extends EventHandler {
        void handle(StoreDomainMsg event);
    }
}
