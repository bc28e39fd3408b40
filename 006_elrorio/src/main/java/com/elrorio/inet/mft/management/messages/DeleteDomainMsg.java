/*
 * Carries a single domain name as a ManagerMsg. createOutgoing obtains an id from the session and
 * builds the message, while the nested Assembler writes the one name and restore reads it back
 * into a new message with a given id. accept hands the message to a DeleteDomainMsg.Handler. Text
 * for the message name, labels and class name is decoded into static tables when each class
 * initializes.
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

public class DeleteDomainMsg extends ManagerMsg {

    private final String domainName;
    /**
     * Null until Assembler.getMessageClass first resolves and stores the class.
     */
    static Class deleteDomainMsgClass;
    private static final String[] encodedStrings;

    public static DeleteDomainMsg createOutgoing(Session client, String domainName) {
        // The id is requested from the session through GetIdRequest before the constructor runs.
        return new DeleteDomainMsg(client, new GetIdRequest(client).fire().getId(), domainName);
    }

    public DeleteDomainMsg(Session client, long messageId, String domainName) {
        super(client, messageId);
        // A null domain name is checked with Assert.notNull before the field is set.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return encodedStrings[2];
    }

    public String getParametersString() {
        // Two labels, from entries 0 and 1, surround the inherited id, followed by the domain
        // name; nothing follows the domain, unlike the two-name messages.
        return (new StringBuffer())
                .append(encodedStrings[0]).append(id).append(encodedStrings[1])
                .append(domainName)
                .toString();
    }

    /**
     * Casting means only a DeleteDomainMsg.Handler can receive the message; any other handler type
     * throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteDomainMsg.Handler)handler).handle(this);
    }

    // Resolves a class by name, reporting a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            // Converts the checked lookup failure into an Error and keeps the original exception
            // as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    private static char[] toDecodeBuffer(String decode) {
        char decodeBuffer[] = decode.toCharArray();
        // Applies an extra XOR with 0x5e only when the input is one character long; mask 58 is
        // then applied by decodeString.
        if(decodeBuffer.length == 1)
            decodeBuffer[0] ^= 0x5e;
        return decodeBuffer;
    }

    // XOR-decodes an obfuscated string literal with the repeating mask sequence
    private static String decodeString(char decode[]) {
        int length = decode.length;
        int i = 0;
        while(i < length) {
            int idx = i;
            // Character i is XORed with masks[i % 5]; for index 9 that is masks[4], which is 94.
            decode[idx] = (char)(decode[idx] ^ decryptMasks[i % decryptMasks.length]);
            i++;
        }
        return (new String(decode)).intern();
    }

    static {
        // This must come before the table is filled, since decodeString reads decryptMasks while
        // the table is being built.
        decryptMasks = (new int[] {
            58, 118, 41, 120, 94
        });
        encodedStrings = (new String[] {
            decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
        });
    }

    private static final int decryptMasks[];

    /**
     * Nested serializer with its own mask table (9, 66, 46, 4, 30) and constant 0x1e, which hide
     * the outer ones by name.
     */
    public static class Assembler
        implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type code 33, distinct from the 43, 45 and 53 used by the other delete messages.
            return 33;
        }

        public Class getMessageClass() {
            if(DeleteDomainMsg.deleteDomainMsgClass == null)
                DeleteDomainMsg.deleteDomainMsgClass=DeleteDomainMsg.loadClass(encodedStrings[1]);
            return DeleteDomainMsg.deleteDomainMsgClass;
        }

        public void store(ManagerMsg message, OutputStream destination)
            throws IOException
        {
            DeleteDomainMsg msg = (DeleteDomainMsg)message;
            // Writes only the domain name; restore reads exactly one string using the same table
            // entry.
            BytesCodec2.writeString(msg.getDomainName(),encodedStrings[0],destination);
        }

        public ManagerMsg restore(Session client, long messageId, InputStream source)
            throws IOException
        {
            String domainName = BytesCodec2.readString(source,encodedStrings[0]);
            // The given messageId is reused, so the rebuilt message matches the one that was
            // stored.
            return new DeleteDomainMsg(client, messageId, domainName);
        }

        private static char[] toDecodeBuffer(String decode) {
            char decodeBuffer[] = decode.toCharArray();
            if(decodeBuffer.length == 1)
                decodeBuffer[0] ^= 0x1e;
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
                9, 66, 46, 4, 30
            });
            encodedStrings = (new String[] {
                decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
            });
        }

        private static final int decryptMasks[];
        private static final String encodedStrings[];
    }

    /**
     * Callback interface that accept calls with the typed message.
     */
    public interface Handler
        extends EventHandler
    {
        public abstract void handle(DeleteDomainMsg deletedomainmsg);
    }
}
