/*
 * Carries a domain name and a service descriptor as a management message with its own id, and
 * turns them to and from a byte stream. createOutgoing gets a new id from GetIdRequest on the
 * session and builds the message. The nested Assembler, registered under type 132, writes the
 * domain name as an encoded string and then the descriptor as an XML object. It reads them back in
 * that same order to rebuild the message. accept passes the message to a Handler. The message
 * name, the prefix and the Assembler's character encoding name are all decoded once at class load.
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

public class SetDatastoreServiceMsg extends ManagerMsg {
    
    private final String domainName;
    private final ServiceDescriptor descriptor;
    private static final String PARAMETERS_PREFIX = decode(toChars(""));
    private static final String NAME = decode(toChars(""));
    
    public static SetDatastoreServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        return new SetDatastoreServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }
    
    public SetDatastoreServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);
        // Each argument is checked before it is stored, so a built message never holds a null
        // domain name or descriptor.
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
        return NAME;
    }
    
    public String getParametersString() {
        // The id is appended in decimal, so id 7 gives the prefix followed by 7.
        return PARAMETERS_PREFIX + id;
    }
    
    protected void accept(EventHandler handler) {
        ((SetDatastoreServiceMsg.Handler)handler).handle(this);
    }
    
    // Masks the first character of single-character constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string gets this XOR; any other length passes through for decode
        // alone to change.
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }
    
    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys picked by its position mod 5, so
            // positions 0, 5 and 10 share a key.
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
    
        /**
         * The encoding is computed with the Assembler's own toChars and decode, because a call
         * from inside the nested class resolves to its own methods of those names before the outer
         * class's.
         */
        private static final String ENCODING = decode(toChars(""));
    
        public int getMessageType() {
            return 132;
        }
    
        public Class getMessageClass() {
            return SetDatastoreServiceMsg.class;
        }
    
        public void store(ManagerMsg msg, OutputStream dos) throws IOException {
            SetDatastoreServiceMsg message = (SetDatastoreServiceMsg)msg;
            // The domain name is written before the descriptor; restore reads in the same order,
            // so swapping either side breaks reading of streams made by the other.
            BytesCodec2.writeString(message.getDomainName(), ENCODING, dos);
            XmlObjectAssembler.store(message.getDescriptor(), dos);
        }
    
        public ManagerMsg restore(Session session, long id, InputStream dis) throws IOException {
            String domainName = BytesCodec2.readString(dis, ENCODING);
            // The cast throws ClassCastException if the next XML object is not a
            // ServiceDescriptor.
            ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(dis);
            return new SetDatastoreServiceMsg(session, id, domainName, descriptor);
        }
    
        // Masks the first character of single-character constants.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // This mask value differs from the outer class's, so the same input gives
                // different output here than in the outer methods.
                chars[0] ^= 7;
            }
            return chars;
        }
    
        // Decodes an obfuscated string constant with a repeating five-value key.
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The keys differ from the outer decode, so constants for this class must be made
                // with this method and not the outer one.
                switch (i % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 16;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
    
        public void handle(SetDatastoreServiceMsg msg);
    }
}
