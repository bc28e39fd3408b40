/*
 * Carries an array of domain descriptors between management peers as a manager message with a
 * numeric id. The nested Assembler writes the array through XmlObjectAssembler under type code 31
 * and rebuilds a message from a stream, so store and restore must stay symmetric. Receivers get
 * the message through accept, which calls a DomainsMsg.Handler. The class the assembler reports is
 * looked up by name once and cached in a static field of the outer class.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DomainsMsg extends ManagerMsg {

    /**
     * Held by reference as passed in and never copied, so later changes to the caller's array show
     * through getDescriptors and store.
     */
    private final DomainDescriptor[] descriptors;

    public DomainsMsg(Session session, long id, DomainDescriptor[] descriptors) {
        super(session, id);

        // A null array is rejected through Assert.notNull before the field is set; an empty array
        // passes.
        Assert.notNull(descriptors);

        this.descriptors = descriptors;
    }

    /**
     * Returns the stored array itself, so a caller that modifies it changes what this message will
     * serialize.
     */
    public DomainDescriptor[] getDescriptors() {
        return descriptors;
    }

    public String getName() {
        return labels[1];
    }

    /**
     * Concatenates the first label with the message id, so id 42 gives labels[0] followed by "42".
     */
    public String getParametersString() {
        return labels[0]+id;
    }

    /**
     * The cast to DomainsMsg.Handler throws ClassCastException for a handler of any other type
     * rather than skipping it.
     */
    protected void accept(EventHandler handler) {
        ((DomainsMsg.Handler)handler).handle(this);
    }

    /**
     * Null until the first call to Assembler.getMessageClass, which fills it and reuses it on
     * later calls.
     */
    static Class domainsMsgClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
     * original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] labels = {decodeText(decodeChars("")), decodeText(decodeChars(""))};

    // Decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeText; longer inputs pass
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    private static String decodeText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by the character's position modulo 5, so the same five keys repeat
            // along the string.
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Turns DomainsMsg instances into bytes and back; the type code and class let the caller match
     * incoming data to this assembler.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 31;
        }

        public Class getMessageClass() {
            // Resolves the class by name only while the shared cache is null, then stores it there
            // and returns it.
            return DomainsMsg.domainsMsgClass ==  null ? DomainsMsg.domainsMsgClass = DomainsMsg.loadClass(className) : DomainsMsg.domainsMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            DomainsMsg getDomainsMsg = (DomainsMsg)msg;
            DomainDescriptor[] domains = getDomainsMsg.getDescriptors();
            // Writes the whole array as one object; restore reads back exactly one, so anything
            // added here needs a matching read there.
            XmlObjectAssembler.store(domains, out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // The single object read is cast to a descriptor array, so data of another shape fails
            // with ClassCastException before the constructor's null check runs.
            DomainDescriptor[] domains = (DomainDescriptor[])(DomainDescriptor[])XmlObjectAssembler.restore(in);
            return new DomainsMsg(session, id, domains);
        }

        private static final String className = decodeText(decodeChars(""));

        // Decodes the obfuscated string constants
        private static char[] decodeChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x35;
            }
            return chars;
        }

        private static String decodeText(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 87;
                        break;
                    default:
                        key = 53;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Implemented by receivers that accept dispatches this message to.
     */
    public interface Handler extends EventHandler {
        void handle(DomainsMsg msg);
    }
}
