/*
 * Carries a domain name and a new description for that domain as a management message with its own
 * id, and turns them to and from a byte stream. createOutgoing fetches a new id with GetIdRequest
 * and builds the message. The nested Assembler, registered under type 34, writes both strings one
 * after the other with BytesCodec2 using one encoding, and reads them back in the same order.
 * accept passes the message to a Handler. The message name, the prefix and the encoding name are
 * decoded once at class load.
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

public class SetDomainParametersMsg extends ManagerMsg {
    
    private final String domainName;
    private final String newDescription;
    private static final String PARAMETERS_PREFIX = decode(toChars(""));
    private static final String NAME = decode(toChars(""));
    
    public static SetDomainParametersMsg createOutgoing(Session session, String domainName, String newDescription) {
        // The id comes from firing a GetIdRequest on the same session, so it is fixed before the
        // message is built.
        return new SetDomainParametersMsg(session, new GetIdRequest(session).fire().getId(), domainName, newDescription);
    }
    
    public SetDomainParametersMsg(Session session, long id, String domainName, String newDescription) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // A null description is rejected just like a null domain name, so a caller that wants to
        // clear the description must pass some non-null string.
        Assert.notNull(newDescription);
        this.newDescription = newDescription;
    }
    
    public String getDomainName() {
        return domainName;
    }
    
    public String getNewDescription() {
        return newDescription;
    }
    
    public String getName() {
        return NAME;
    }
    
    public String getParametersString() {
        // The id is appended in decimal, so id 1000 gives the prefix followed by 1000.
        return PARAMETERS_PREFIX + id;
    }
    
    protected void accept(EventHandler handler) {
        ((SetDomainParametersMsg.Handler)handler).handle(this);
    }
    
    // Masks the first character of single-character constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string gets this extra XOR; other lengths go back unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }
    
    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so position 6 uses the key of position 1
            // because 6 % 5 is 1.
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal constants share one String instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
    
        /**
         * This calls the Assembler's own toChars and decode, not the outer ones, because Java
         * resolves a method name to the innermost class that declares it.
         */
        private static final String ENCODING = decode(toChars(""));
    
        public int getMessageType() {
            return 34;
        }
    
        public Class getMessageClass() {
            return SetDomainParametersMsg.class;
        }
    
        public void store(ManagerMsg msg, OutputStream dos) throws IOException {
            SetDomainParametersMsg message = (SetDomainParametersMsg)msg;
            // The two strings have the same type and share one encoding, so only their order tells
            // them apart: the domain name must come first on both write and read.
            BytesCodec2.writeString(message.getDomainName(), ENCODING, dos);
            BytesCodec2.writeString(message.getNewDescription(), ENCODING, dos);
        }
    
        public ManagerMsg restore(Session session, long id, InputStream dis) throws IOException {
            String domainName = BytesCodec2.readString(dis, ENCODING);
            // A stream written in the other order would load without error but with the two values
            // swapped.
            String newDescription = BytesCodec2.readString(dis, ENCODING);
            return new SetDomainParametersMsg(session, id, domainName, newDescription);
        }
    
        // Masks the first character of single-character constants.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // This mask value differs from the outer class's, so the Assembler's constants
                // cannot be decoded with the outer methods.
                chars[0] ^= 0x38;
            }
            return chars;
        }
    
        // Decodes an obfuscated string constant with a repeating five-value key.
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // A separate five-key cycle, chosen by position mod 5 just like the outer decode
                // but with different values.
                switch (i % 5) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 105;
                        break;
                    default:
                        key = 56;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {
    
        public void handle(SetDomainParametersMsg msg);
    }
}
