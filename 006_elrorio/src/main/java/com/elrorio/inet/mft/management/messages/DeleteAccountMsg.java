/*
 * Holds a domain name and an account name as a ManagerMsg that can be built for sending or rebuilt
 * from a stream. createOutgoing takes a new id from the session before constructing the message,
 * while the nested Assembler writes the domain and then the account name to an OutputStream and
 * reads them back in that order in restore. The message reaches a Handler through accept. The
 * message name, the parameter labels and the class name used by getMessageClass come from string
 * tables that each class fills in its static initializer by XOR against its own mask array.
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

public class DeleteAccountMsg extends ManagerMsg {

    private final String domainName;
    private final String accountName;
    /**
     * Cache for the Class resolved by Assembler.getMessageClass; it is null until the first call
     * sets it.
     */
    static Class deleteAccountMsgClass;
    private static final String[] encodedStrings;

    public static DeleteAccountMsg createOutgoing(Session client, String domainName, String accountName) {
        // The id comes from a GetIdRequest fired on the same session, so it is obtained before the
        // constructor runs; restore instead reuses an id supplied by its caller.
        return new DeleteAccountMsg(client, new GetIdRequest(client).fire().getId(), domainName, accountName);
    }

    public DeleteAccountMsg(Session client, long messageId, String domainName, String accountName) {
        super(client, messageId);
        // Each name is checked with Assert.notNull before it is stored, and the getters below
        // return exactly the values given here.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getName() {
        return encodedStrings[3];
    }

    public String getParametersString() {
        // Labels come from table entries 1, 2 and 0, in that order, with id (the field inherited
        // from ManagerMsg) after the first, the domain after the second and the account after the
        // third; for id 42 the result reads label, 42, label, domain, label, account.
        return (new StringBuffer())
                .append(encodedStrings[1]).append(id).append(encodedStrings[2])
                .append(domainName)
                .append(encodedStrings[0]).append(accountName).toString();
    }

    /**
     * The cast means a handler that does not implement DeleteAccountMsg.Handler makes this throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteAccountMsg.Handler)handler).handle(this);
    }

    // Resolves a class by name, reporting a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            // Turns the checked ClassNotFoundException into an Error with the cause kept, so
            // getMessageClass needs no throws clause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    private static char[] toDecodeBuffer(String decode) {
        char decodeBuffer[] = decode.toCharArray();
        // Only a one-character input gets this extra XOR with 0x58; decodeString then XORs the
        // same character again with mask 71 at index 0.
        if(decodeBuffer.length == 1)
            decodeBuffer[0] ^= 0x58;
        return decodeBuffer;
    }

    // XOR-decodes an obfuscated string literal with the repeating mask sequence
    private static String decodeString(char decode[]) {
        int length = decode.length;
        int i = 0;
        while(i < length) {
            int idx = i;
            // Index i uses mask i % 5, so index 5 wraps round to mask 71 and index 7 uses mask 1;
            // the array is changed in place.
            decode[idx] = (char)(decode[idx] ^ decryptMasks[i % decryptMasks.length]);
            i++;
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return (new String(decode)).intern();
    }

    static {
        // The masks must be assigned before the string table is filled, because decodeString reads
        // them; a final static array read before this assignment would still be null.
        decryptMasks = new int[] {
            71, 15, 1, 6, 88
        };
        encodedStrings = (new String[] {
            decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
        });
    }

    private static final int decryptMasks[];

    /**
     * Serializes and rebuilds the message; inside it, encodedStrings and decryptMasks name the
     * nested class's own fields, which hide the outer ones.
     */
    public static class Assembler
        implements ManagerMsgAssembler {

        public int getMessageType() {
            // This type code differs from the 45, 33 and 53 returned by the other delete-message
            // assemblers.
            return 43;
        }

        public Class getMessageClass() {
            // The first call resolves the class by name from this Assembler's table and stores it
            // in the outer static field; later calls return the cached Class.
            if(DeleteAccountMsg.deleteAccountMsgClass == null)
                DeleteAccountMsg.deleteAccountMsgClass=DeleteAccountMsg.loadClass(encodedStrings[0]);
            return DeleteAccountMsg.deleteAccountMsgClass;
        }

        public void store(ManagerMsg message, OutputStream destination)
            throws IOException
        {
            DeleteAccountMsg msg = (DeleteAccountMsg)message;
            // The domain is written before the account, and restore must read them in the same
            // order; both calls pass the same table entry as the second argument.
            BytesCodec2.writeString(msg.getDomainName(),encodedStrings[1],destination);
            BytesCodec2.writeString(msg.getAccountName(),encodedStrings[1],destination);
        }

        public ManagerMsg restore(Session client, long messageId, InputStream source)
            throws IOException
        {
            String domainName = BytesCodec2.readString(source,encodedStrings[1]);
            String accountName = BytesCodec2.readString(source,encodedStrings[1]);
            return new DeleteAccountMsg(client, messageId, domainName, accountName);
        }

        private static char[] toDecodeBuffer(String decode) {
            char decodeBuffer[] = decode.toCharArray();
            if(decodeBuffer.length == 1)
                decodeBuffer[0] ^= 0x73;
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
                118, 126, 12, 43, 115
            });
            encodedStrings = (new String[] {
                decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
            });
        }

        private static final int decryptMasks[];
        private static final String encodedStrings[];
    }

    /**
     * Implemented by receivers that accept calls with the typed message.
     */
    public interface Handler
        extends EventHandler
    {
        public abstract void handle(DeleteAccountMsg deleteaccountmsg);
    }
}
