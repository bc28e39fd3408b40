/*
 * A management message whose only content is its id. createOutgoing takes a fresh id from the
 * session through GetIdRequest. The nested Assembler reports type 112 and writes no body: store
 * only checks, through Assert.areEqual, that the message's class equals getMessageClass. restore
 * builds the message from the session and id without reading the stream. Dispatch through accept,
 * the texts arrays and the lazy class cache work as in the sibling messages.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StartDomainsMsg extends ManagerMsg {
    public static StartDomainsMsg createOutgoing(Session session) {
        // The id comes from a GetIdRequest fired on the session; restore passes in the id it
        // receives instead.
        return new StartDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public StartDomainsMsg(Session session, long id) {
        // There are no fields beyond what ManagerMsg holds, so the id is the whole content.
        super(session, id);
    }

    public String getName() {
        // Reads outer texts[1]; Assembler's texts array is separate.
        return texts[1];
    }

    public String getParametersString() {
        // Gives outer texts[0] followed by the id, e.g. id 3 appends "3".
        return new StringBuffer().append(texts[0]).append(id).toString();
    }

    /**
     * Casts to StartDomainsMsg.Handler; any other handler raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StartDomainsMsg.Handler)handler).handle(this);
    }


    /**
     * Cache filled on the first getMessageClass call.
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
            // Converts the checked lookup failure into an unchecked NoClassDefFoundError that
            // keeps the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String text) {
        char chars[] = text.toCharArray();
        // Only a one-character input changes, XORed with 'S'.
        if (chars.length == 1) {
            chars[0] ^= 'S';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the stored strings
    private static String decodeXor(char[] chars) {
        // XORs in place with '#', 'A', '%', '\030' and 'S', cycling by index mod 5, and interns
        // the result.
        int i = 0;
        for (int length = chars.length; i < length;i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] ^= '#';
                    break;

                case 1: // '\001'
                    chars[i] ^= 'A';
                    break;

                case 2: // '\002'
                    chars[i] ^= '%';
                    break;

                case 3: // '\003'
                    chars[i] ^= '\030';
                    break;

                default:
                    chars[i] ^= 'S';
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public Assembler() {
        }

        public int getMessageType() {
            // Type code for this message.
            return 112;
        }

        public Class getMessageClass() {
            // Assembler's own texts[0] supplies the class name; the outer texts is shadowed here.
            return StartDomainsMsg.messageClass == null
                    ? (StartDomainsMsg.messageClass = StartDomainsMsg.classForName(texts[0]))
                    : StartDomainsMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // Nothing is written to the stream, and restore reads nothing, so the body is empty.
            // Calling getMessageClass here also fills the messageClass cache if it was still null.
            // Assembler's texts[1] is the third argument to Assert.areEqual.
            Assert.areEqual(getMessageClass(), msg.getClass(), texts[1]);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // The stream is left untouched, since store wrote no bytes for this type.
            return new StartDomainsMsg(session, id);
        }

        private static final String texts[] = {
                decodeXor(toXorChars("")),
                decodeXor(toXorChars("")),
        };

        private static char[] toXorChars(String text) {
            char chars[] = text.toCharArray();
            // Shadows the outer helper; a single character is XORed with '\023'.
            if (chars.length == 1) {
                chars[0] ^= '\023';
            }
            return chars;
        }

        // Reverses the XOR obfuscation applied to the stored strings
        private static String decodeXor(char[] chars) {
            // Uses the keys 'S', '9', 'G', '-' and '\023' by index mod 5; the Assembler's texts
            // are built with these.
            int i = 0;
            for (int length = chars.length; i < length;i++) {
                switch (i % 5) {
                    case 0: // '\0'
                        chars[i] ^= 'S';
                        break;

                    case 1: // '\001'
                        chars[i] ^= '9';
                        break;

                    case 2: // '\002'
                        chars[i] ^= 'G';
                        break;

                    case 3: // '\003'
                        chars[i] ^= '-';
                        break;

                    default:
                        chars[i] ^= '\023';
                        break;
                }
            }

            return (new String(chars)).intern();
        }

    }

    public interface Handler extends EventHandler {

        public void handle(StartDomainsMsg msg);
    }
}
