/*
 * Carries a domain name and a group name as a ManagerMsg, for sending or for rebuilding from a
 * stream. createOutgoing fetches an id from the session first, and the nested Assembler writes the
 * domain and then the group name, which restore reads back in the same order. accept dispatches to
 * a DeleteGroupMsg.Handler. Labels, the message name and the class name are decoded into static
 * tables at class initialization.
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

public class DeleteGroupMsg extends ManagerMsg {

    private final String domainName;
    private final String groupName;
    /**
     * Cached Class for Assembler.getMessageClass, set on the first call.
     */
    static Class deleteGroupMsgClass;
    private static final String[] encodedStrings;

    public static DeleteGroupMsg createOutgoing(Session client, String domainName, String groupName) {
        // Gets a new id by firing a GetIdRequest on the client session, then constructs the
        // message.
        return new DeleteGroupMsg(client, new GetIdRequest(client).fire().getId(), domainName, groupName);
    }

    public DeleteGroupMsg(Session client, long messageId, String domainName, String groupName) {
        super(client, messageId);
        // Both names are checked with Assert.notNull before they are stored.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getName() {
        return encodedStrings[3];
    }

    public String getParametersString() {
        // Uses label entries 2, 0 and 1, in that order, before the inherited id, the domain and
        // the group name.
        return (new StringBuffer())
                .append(encodedStrings[2]).append(id).append(encodedStrings[0])
                .append(domainName)
                .append(encodedStrings[1]).append(groupName).toString();
    }

    /**
     * The handler must implement DeleteGroupMsg.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteGroupMsg.Handler)handler).handle(this);
    }

    // Resolves a class by name, reporting a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            // Wraps ClassNotFoundException, with the cause preserved, as an unchecked
            // NoClassDefFoundError.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    private static char[] toDecodeBuffer(String decode) {
        char decodeBuffer[] = decode.toCharArray();
        // A one-character input is first XORed with 0xa, then with mask 17 in decodeString.
        if(decodeBuffer.length == 1)
            decodeBuffer[0] ^= 0xa;
        return decodeBuffer;
    }

    // XOR-decodes an obfuscated string literal with the repeating mask sequence
    private static String decodeString(char decode[]) {
        int length = decode.length;
        int i = 0;
        while(i < length) {
            int idx = i;
            // Masks repeat every five characters: index 5 uses 17 again, and index 8 uses 20.
            decode[idx] = (char)(decode[idx] ^ decryptMasks[i % decryptMasks.length]);
            i++;
        }
        return (new String(decode)).intern();
    }

    static {
        // Set before the table below because decodeString depends on it.
        decryptMasks = (new int[] {
            17, 2, 83, 20, 10
        });
        encodedStrings = (new String[] {
            decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
        });
    }

    private static final int decryptMasks[];

    /**
     * Nested serializer with its own constant 0x52 and masks 109, 68, 78, 2, 82, which hide the
     * outer fields of the same names.
     */
    public static class Assembler
        implements ManagerMsgAssembler {

        public int getMessageType() {
            // Code 53, distinct from the 43, 45 and 33 returned by the other assemblers.
            return 53;
        }

        public Class getMessageClass() {
            if(DeleteGroupMsg.deleteGroupMsgClass == null)
                DeleteGroupMsg.deleteGroupMsgClass=DeleteGroupMsg.loadClass(encodedStrings[1]);
            return DeleteGroupMsg.deleteGroupMsgClass;
        }

        public void store(ManagerMsg message, OutputStream destination)
            throws IOException
        {
            DeleteGroupMsg msg = (DeleteGroupMsg)message;
            // The domain is written first and the group second, matching the read order in
            // restore.
            BytesCodec2.writeString(msg.getDomainName(),encodedStrings[0],destination);
            BytesCodec2.writeString(msg.getGroupName(),encodedStrings[0],destination);
        }

        public ManagerMsg restore(Session client, long messageId, InputStream source)
            throws IOException
        {
            String domainName = BytesCodec2.readString(source,encodedStrings[0]);
            String groupName = BytesCodec2.readString(source,encodedStrings[0]);
            // Builds the message with the caller's messageId rather than a newly fetched one.
            return new DeleteGroupMsg(client, messageId, domainName, groupName);
        }

        private static char[] toDecodeBuffer(String decode) {
            char decodeBuffer[] = decode.toCharArray();
            if(decodeBuffer.length == 1)
                decodeBuffer[0] ^= 0x52;
            return decodeBuffer;
        }

        // XOR-decodes an obfuscated string literal with the repeating mask sequence
        private static String decodeString(char decode[]) {
            int length = decode.length;
            int i = 0;
            while(i < length) {
                int idx = i;
                decode[idx] = (char)(decode[idx] ^ decryptMasks[i % decryptMasks.length]);
                i++;
            }
            return (new String(decode)).intern();
        }

        static {
            decryptMasks = (new int[] {
                109, 68, 78, 2, 82
            });
            encodedStrings = (new String[] {
                decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
            });
        }

        private static final int decryptMasks[];
        private static final String encodedStrings[];
    }

    /**
     * Typed callback that accept invokes.
     */
    public interface Handler
        extends EventHandler
    {
        public abstract void handle(DeleteGroupMsg deletegroupmsg);
    }
}
