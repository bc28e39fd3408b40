/*
 * Carries a request to set the authentication service of a named domain, described by a
 * ServiceDescriptor, as a manager message bound to a session and request id. createOutgoing
 * obtains a fresh id from the session through GetIdRequest before building the message, while
 * restore uses the id it is given. The nested Assembler writes the domain name with BytesCodec2
 * followed by the descriptor through XmlObjectAssembler, and reads them back in that order.
 * Display text and the class name come from constants decoded at class initialization, and the
 * message Class is looked up once and cached in a static field the Assembler fills.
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

    /**
     * Checked with Assert.notNull in the constructor before assignment, as is descriptor.
     */
    private final String domainName;
    private final ServiceDescriptor descriptor;
    static Class messageClass;
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * Blocks on the id request's fire call before constructing, so the message always carries an
     * id issued through the session rather than one chosen by the caller.
     */
    public static SetAuthenticationServiceMsg createOutgoing(Session session, String domainName,
                                                   ServiceDescriptor descriptor) {
        GetIdRequest idRequest = new GetIdRequest(session);
        long id = idRequest.fire().getId();
        return new SetAuthenticationServiceMsg(session, id, domainName, descriptor);
    }

    public SetAuthenticationServiceMsg(Session session, long requestId, String domainName,
                                       ServiceDescriptor descriptor) {
        super(session, requestId);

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

    /**
     * Index 1 holds the name and index 0 the parameter prefix, matching the order used by
     * SetAccessRulesMsg.
     */
    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Appends the id field inherited from ManagerMsg after a constant prefix.
        return strings[0] + id;
    }

    /*-[ Event Handler Interface ]-------------------------------------------------------------------------------------*/

    protected void accept(EventHandler eventHandler) {
        ((SetAuthenticationServiceMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Wraps the checked exception as NoClassDefFoundError with its cause so the caller's
     * conditional expression needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Masked string constants are decoded with a repeating five-value XOR key.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // The extra XOR is applied only for single-character input, before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key index is i % 5, so index 9 gives 4 and falls to the default key.
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded constants share one instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Here index 1 is the class name and index 0 is the BytesCodec2 argument, the reverse of
         * SetAccessRulesMsg.Assembler, so the indices cannot be swapped between the two classes.
         */
        private static final String[] strings = {
                decode(toChars("")),
                decode(toChars(""))
        };

        public int getMessageType() {
            return 131;
        }

        public Class getMessageClass() {
            // Resolves the class only while the outer cache is null and stores it there, so later
            // calls return the cached value.
            return SetAuthenticationServiceMsg.messageClass == null
                    ? SetAuthenticationServiceMsg.messageClass = SetAuthenticationServiceMsg.classForName(strings[1])
                    : SetAuthenticationServiceMsg.messageClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            SetAuthenticationServiceMsg msg = (SetAuthenticationServiceMsg)message;

            // The domain name goes first and the descriptor second; restore depends on this order
            // to find the start of the XML object.
            BytesCodec2.writeString(msg. getDomainName(), strings[0], out);
            XmlObjectAssembler.store(msg.getDescriptor(), out);
        }

        public ManagerMsg restore(Session session, long requestId, InputStream in) throws IOException {
            // Passes the same BytesCodec2 argument that store used, keeping read and write
            // symmetric.
            String domainName = BytesCodec2.readString(in, strings[0]);
            // The cast throws ClassCastException if the restored object is not a
            // ServiceDescriptor.
            ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
            return new SetAuthenticationServiceMsg(session, requestId, domainName, descriptor);
        }

        // Masked string constants are decoded with a repeating five-value XOR key.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x72;
            }
            return chars;
        }

        /**
         * Applies the repeating key to every position, then interns the result.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 114;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 87;
                        break;
                    default:
                        key = 114;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * accept casts the handler to this interface, so any handler passed to it must implement
     * handle for this message type.
     */
    public interface Handler extends EventHandler {

    	public void handle(SetAuthenticationServiceMsg response);
    }
}
