/*
 * Carries a single domain name as a management message. createOutgoing takes a fresh id from the
 * session through GetIdRequest. The nested Assembler reports type 110 and writes the name with
 * BytesCodec2.writeString, then reads it with readString, passing its own texts[0] on both sides.
 * The outer class and Assembler each hold a private texts array, and inside Assembler the nested
 * one shadows the outer one. So Assembler's texts[1] names the class given to classForName, while
 * the outer texts serve getName and getParametersString.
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

public class StartDomainMsg extends ManagerMsg {
    public static StartDomainMsg createOutgoing(Session session, String domainName) {
        // Fires a GetIdRequest on the session to get the id before construction; restore instead
        // supplies the id it was given.
        return new StartDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    private final String domainName;

    public StartDomainMsg(Session session, long id, String domainName) {
        super(session, id);
        // restore also builds through this constructor, so a decoded name goes through the same
        // Assert.notNull check.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        // Uses index 1 of the outer texts, the reverse of SetWebConfigurationMsg, whose getName
        // uses index 0.
        return texts[1];
    }

    public String getParametersString() {
        // Gives outer texts[0] followed by the id's digits; id 7, for example, appends "7".
        return new StringBuffer().append(texts[0]).append(id).toString();
    }

    /**
     * Casts to StartDomainMsg.Handler; any other handler type raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StartDomainMsg.Handler)handler).handle(this);
    }


    /**
     * Null until getMessageClass first resolves it, then reused on later calls.
     */
    static Class messageClass;

    private static final String texts[] = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
    };

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError and
            // keeps the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        char chars[] = text.toCharArray();
        // Only a one-character array is altered, XORed with '&'; any other length is returned as
        // is.
        if (chars.length == 1) {
            chars[0] ^= '&';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the stored strings
    private static String decodeXor(char[] chars) {
        // XORs in place with the keys '*', 'o', '\005', '\006' and '&', chosen by index mod 5.
        // Index 4 takes the default '&', and index 5 wraps back to '*'. The result is interned.
        int i = 0;
        for (int length = chars.length; i < length;i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] ^= '*';
                    break;

                case 1: // '\001'
                    chars[i] ^= 'o';
                    break;

                case 2: // '\002'
                    chars[i] ^= '\005';
                    break;

                case 3: // '\003'
                    chars[i] ^= '\006';
                    break;

                default:
                    chars[i] ^= '&';
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public Assembler() {
        }

        public int getMessageType() {
            // Type code that identifies this message.
            return 110;
        }

        public Class getMessageClass() {
            // texts[1] here is Assembler's own array, not the outer one, because the nested
            // declaration shadows the outer.
            return StartDomainMsg.messageClass == null
                    ? (StartDomainMsg.messageClass = StartDomainMsg.classForName(texts[1]))
                    : StartDomainMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // restore passes the same texts[0] to readString, so this argument and that one must
            // be changed together.
            BytesCodec2.writeString(((StartDomainMsg) msg).getDomainName(), texts[0], stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            String domainName = BytesCodec2.readString(stream, texts[0]);
            return new StartDomainMsg(session, id, domainName);
        }

        /**
         * Static initialisation fills this array before any Assembler method can run, even though
         * it is declared after them.
         */
        private static final String texts[] = {
                decodeXor(toXorChars("")),
                decodeXor(toXorChars("")),
        };

        private static char[] toXorChars(String text) {
            char chars[] = text.toCharArray();
            // Shadows the outer helper; a single character is XORed with 'N' instead of '&'.
            if (chars.length == 1) {
                chars[0] ^= 'N';
            }
            return chars;
        }

        // Reverses the XOR obfuscation applied to the stored strings
        private static String decodeXor(char[] chars) {
            // Uses the same index-mod-5 in-place XOR as the outer version, with the keys '{',
            // '\037', '\r', '\005' and 'N'.
            int i = 0;
            for (int length = chars.length; i < length;i++) {
                switch (i % 5) {
                    case 0: // '\0'
                        chars[i] ^= '{';
                        break;

                    case 1: // '\001'
                        chars[i] ^= '\037';
                        break;

                    case 2: // '\002'
                        chars[i] ^= '\r';
                        break;

                    case 3: // '\003'
                        chars[i] ^= '\005';
                        break;

                    default:
                        chars[i] ^= 'N';
                        break;
                }
            }

            return (new String(chars)).intern();
        }

    }

    public interface Handler extends EventHandler {

        public void handle(StartDomainMsg msg);
    }
}
