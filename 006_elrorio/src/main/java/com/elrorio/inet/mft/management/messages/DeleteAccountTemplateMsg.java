/*
 * Carries a domain name and a template name as a ManagerMsg, created for sending through
 * createOutgoing or rebuilt from a stream by the nested Assembler. The Assembler writes the domain
 * and then the template name, and restore reads the two names in the same order. accept passes the
 * message to a DeleteAccountTemplateMsg.Handler. Names, labels and the class name come from string
 * tables that each class decodes in its static initializer, using its own single-character
 * constant and five-value mask array.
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

public class DeleteAccountTemplateMsg extends ManagerMsg {

    private final String domainName;
    private final String templateName;
    /**
     * Holds the Class found by Assembler.getMessageClass after its first call; it is null before
     * that call.
     */
    static Class deleteAccountTemplateMsgClass;
    private static final String[] encodedStrings;

    public static DeleteAccountTemplateMsg createOutgoing(Session client, String domainName, String templateName) {
        // Fires a GetIdRequest on the given session to get a fresh id, then builds the message
        // with it.
        return new DeleteAccountTemplateMsg(client, new GetIdRequest(client).fire().getId(), domainName, templateName);
    }

    public DeleteAccountTemplateMsg(Session client, long messageId, String domainName, String templateName) {
        super(client, messageId);
        // Both names are checked with Assert.notNull before assignment, so the fields are set only
        // from values that passed that check.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        // Labels are taken from entries 3, 1 and 2 in that order, interleaved with the inherited
        // id, the domain and the template name; for id 7 the id appears as the digit 7 after the
        // first label.
        return (new StringBuffer())
                .append(encodedStrings[3]).append(id).append(encodedStrings[1])
                .append(domainName)
                .append(encodedStrings[2]).append(templateName).toString();
    }

    /**
     * The handler is cast to this class's Handler, so a handler of another type causes
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteAccountTemplateMsg.Handler)handler).handle(this);
    }

    // Resolves a class by name, reporting a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            // initCause keeps the ClassNotFoundException as the cause of the unchecked
            // NoClassDefFoundError.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    private static char[] toDecodeBuffer(String decode) {
        char decodeBuffer[] = decode.toCharArray();
        // An input of exactly one character is first XORed with 0x35, then again with mask 38 by
        // decodeString; longer inputs skip this step.
        if(decodeBuffer.length == 1)
            decodeBuffer[0] ^= 0x35;
        return decodeBuffer;
    }

    // XOR-decodes an obfuscated string literal with the repeating mask sequence
    private static String decodeString(char decode[]) {
        int length = decode.length;
        int i = 0;
        while(i < length) {
            int idx = i;
            // Cycles through masks 38, 114, 46, 28, 53; index 6 gives 6 % 5 = 1 and uses 114.
            decode[idx] = (char)(decode[idx] ^ decryptMasks[i % decryptMasks.length]);
            i++;
        }
        return (new String(decode)).intern();
    }

    static {
        // Assigned before the table below because every decodeString call reads this array.
        decryptMasks = (new int[] {
            38, 114, 46, 28, 53
        });
        encodedStrings = (new String[] {
            decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
        });
    }

    private static final int decryptMasks[];

    /**
     * Nested serializer whose encodedStrings and decryptMasks refer to its own fields, with
     * constant 0x79 and masks 89, 48, 122, 85, 121.
     */
    public static class Assembler
        implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type code 45 sets this assembler apart from those returning 43, 33 and 53.
            return 45;
        }

        public Class getMessageClass() {
            if(DeleteAccountTemplateMsg.deleteAccountTemplateMsgClass == null)
                DeleteAccountTemplateMsg.deleteAccountTemplateMsgClass=DeleteAccountTemplateMsg.loadClass(encodedStrings[1]);
            return DeleteAccountTemplateMsg.deleteAccountTemplateMsgClass;
        }

        public void store(ManagerMsg message, OutputStream destination)
            throws IOException
        {
            DeleteAccountTemplateMsg msg = (DeleteAccountTemplateMsg)message;
            // The domain goes out first and the template second; restore reads in that order, so
            // changing one side alone would swap the fields.
            BytesCodec2.writeString(msg.getDomainName(),encodedStrings[0],destination);
            BytesCodec2.writeString(msg.getTemplateName(),encodedStrings[0],destination);
        }

        public ManagerMsg restore(Session client, long messageId, InputStream source)
            throws IOException
        {
            String domainName = BytesCodec2.readString(source,encodedStrings[0]);
            String templateName = BytesCodec2.readString(source,encodedStrings[0]);
            // Keeps the messageId given by the caller instead of asking the session for a new one.
            return new DeleteAccountTemplateMsg(client, messageId, domainName, templateName);
        }

        private static char[] toDecodeBuffer(String decode) {
            char decodeBuffer[] = decode.toCharArray();
            if(decodeBuffer.length == 1)
                decodeBuffer[0] ^= 0x79;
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
                89, 48, 122, 85, 121
            });
            encodedStrings = (new String[] {
                decodeString(toDecodeBuffer("")), decodeString(toDecodeBuffer(""))
            });
        }

        private static final int decryptMasks[];
        private static final String encodedStrings[];
    }

    /**
     * Typed callback used by accept.
     */
    public interface Handler
        extends EventHandler
    {
        public abstract void handle(DeleteAccountTemplateMsg deleteaccounttemplatemsg);
    }
}
