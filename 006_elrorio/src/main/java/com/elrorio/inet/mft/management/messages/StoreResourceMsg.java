/*
 * Carries a domain name and a ResourceDescriptor as a managed message on a Session. Outgoing
 * instances come from createOutgoing, which takes a fresh id from the session before construction.
 * Incoming ones are rebuilt by the nested Assembler, which reads the domain name and then the
 * descriptor in the order store writes them. Both paths end in the public constructor, so its null
 * checks also cover decoded data. Application code receives the message through accept, which
 * passes it to a StoreResourceMsg.Handler.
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
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreResourceMsg extends ManagerMsg {

    private final String domainName;
    private final ResourceDescriptor descriptor;

    /**
     * Double dispatch: the handler passed in must implement StoreResourceMsg.Handler, or the cast
     * throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StoreResourceMsg.Handler) eventHandler).handle(this);
    }

    /**
     * The id comes from a GetIdRequest fired over the same session, so it is obtained before any
     * argument is checked.
     */
    public static StoreResourceMsg createOutgoing(Session session, String domainName, ResourceDescriptor resourceDescriptor) {
        return new StoreResourceMsg(session, new GetIdRequest(session).fire().getId(), domainName, resourceDescriptor);
    }

    /**
     * Shared by createOutgoing and Assembler.restore; each argument is passed to Assert.notNull
     * before its field is set.
     */
    public StoreResourceMsg(Session session, long id, String domainName, ResourceDescriptor resourceDescriptor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceDescriptor);
        this.descriptor = resourceDescriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Uses the second STRINGS entry; getParametersString below uses the first entry followed by
     * the message id.
     */
    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    /**
     * Built once at class load: each literal passes through the String overload of xor and then
     * the char[] overload, which returns an interned String.
     */
    private static final String[] STRINGS = {xor(xor("")), xor(xor(""))};

    // Decodes an obfuscated string constant.
    private static char[] xor(String s) {
        // Only a one-character input is changed, by XOR with 0x61; any other length comes back as
        // its plain char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x61);
        }
        return chars;
    }

    /**
     * Applies a repeating five-key XOR by position: index u uses the key for u % 5, so index 7
     * gets key 3 and index 10 wraps back to 122. The array is changed in place before it becomes
     * the interned String.
     */
    private static String xor(char[] chars) {
        int u = 0;
        int len = chars.length;
        while (u < len) {
            int k;
            switch (u % 5) {
                case 0:
                    k = 122;
                    break;
                case 1:
                    k = 14;
                    break;
                case 2:
                    k = 3;
                    break;
                case 3:
                    k = 49;
                    break;
                default:
                    k = 97;
            }
            chars[u] = (char) (chars[u] ^ k);
            u++;
        }
        return new String(chars).intern();
    }

    /**
     * Writes and rebuilds only the message body; restore receives the session and id separately,
     * so neither is on the stream.
     */
    public static class Assembler implements ManagerMsgAssembler {

        /**
         * The same codec argument is passed to BytesCodec2 for writing and reading the domain
         * name, which keeps store and restore symmetric.
         */
        private static final String CODEC_PARAMETER = xor(xor(""));

        public int getMessageType() {
            return 60;
        }

        public Class getMessageClass() {
            return StoreResourceMsg.class;
        }

        /**
         * Domain name first, then the descriptor through XmlObjectAssembler; restore reads them in
         * this order, so reordering one method without the other breaks decoding.
         */
        public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
            StoreResourceMsg storeResourceMsg = (StoreResourceMsg) msg;
            BytesCodec2.writeString(storeResourceMsg.getDomainName(), CODEC_PARAMETER, outputStream);
            XmlObjectAssembler.store(storeResourceMsg.getDescriptor(), outputStream);
        }

        /**
         * A decoded object of another type fails the ResourceDescriptor cast with
         * ClassCastException, and a null value meets the constructor's null check.
         */
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BytesCodec2.readString(inputStream, CODEC_PARAMETER);
            ResourceDescriptor descriptor = (ResourceDescriptor) XmlObjectAssembler.restore(inputStream);
            return new StoreResourceMsg(session, id, domainName, descriptor);
        }

        // Decodes an obfuscated string constant.
        private static char[] xor(String s) {
            // Same one-character rule as the outer class, with mask 0x5c.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 0x5c);
            }
            return chars;
        }

        /**
         * Key cycle 38, 103, 3, 61, 92 chosen by u % 5; for example index 6 uses 103.
         */
        private static String xor(char[] chars) {
            int u = 0;
            int len = chars.length;
            while (u < len) {
                int k;
                switch (u % 5) {
                    case 0:
                        k = 38;
                        break;
                    case 1:
                        k = 103;
                        break;
                    case 2:
                        k = 3;
                        break;
                    case 3:
                        k = 61;
                        break;
                    default:
                        k = 92;
                }
                chars[u] = (char) (chars[u] ^ k);
                u++;
            }
            return new String(chars).intern();
        }

    }

    /**
     * Implemented by code that receives StoreResourceMsg through accept.
     */
    public interface Handler extends EventHandler {

        void handle(StoreResourceMsg storeResourceMsg);

    }
}
