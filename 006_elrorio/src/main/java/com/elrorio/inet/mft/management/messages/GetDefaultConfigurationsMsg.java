/*
 * Defines a manager message whose only content is its id. createOutgoing gets a new id from the
 * session through GetIdRequest and wraps it. The nested Assembler registers type code 21 for this
 * class. On store it writes no bytes and only checks the message's class, and on restore it
 * rebuilds the message from the caller's id without touching the stream. Incoming messages reach
 * code through accept, which calls a GetDefaultConfigurationsMsg.Handler.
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

public class GetDefaultConfigurationsMsg extends ManagerMsg {

    public static GetDefaultConfigurationsMsg createOutgoing(Session session) {
        // The id comes from a GetIdRequest fired on the same session.
        return new GetDefaultConfigurationsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetDefaultConfigurationsMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        // Entry 0 supplies the name here and entry 1 the parameter prefix.
        return strings[0];
    }

    public String getParametersString() {
        // Joins the prefix constant with the id. For example, id 3 gives that constant followed by
        // "3".
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((GetDefaultConfigurationsMsg.Handler)handler).handle(this);
    }

    /**
     * Computed once at class load through xorToChars and then xorToString.
     */
    private static final String strings[] = { xorToString(xorToChars("")), xorToString(xorToChars("")) };
    /**
     * Holds the Class once Assembler.getMessageClass has resolved it.
     */
    static Class
            messageClass;

    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // The checked lookup failure becomes an unchecked NoClassDefFoundError with the
            // original kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorToChars(String string) {
        char[] cs = string.toCharArray();

        // Only a single-character literal is XORed here. Other lengths pass through unchanged.
        if (cs.length == 1) { cs[0] ^= 0x20; }

        return cs;
    }

    // decodes a string constant with a repeating five-value XOR key
    private static String xorToString(char[] cs) {
        int _length = cs.length;

        for (int _i = 0; _length > _i; ++_i) {
            int offset;
            // The key is selected by index modulo 5. For example, index 6 gives 6 % 5 = 1, so the
            // offset is 99.
            switch (_i % 5) {
            case 0: offset = 77; break;
            case 1: offset = 99; break;
            case 2: offset = 39; break;
            case 3: offset = 85; break;
            default: offset = 32; break;
            }
            cs[_i] = (char) (cs[_i] ^ offset);
        }

        // Interned so that equal decoded constants are one shared instance.
        return new String(cs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 21;
        }

        public Class getMessageClass() {
            // Unlike GetDBDriversMsg, this lookup uses the Assembler's strings[0]. The result is
            // cached in the outer messageClass field after the first call.
            return ( (GetDefaultConfigurationsMsg.messageClass != null) ? GetDefaultConfigurationsMsg.messageClass : (GetDefaultConfigurationsMsg.messageClass = GetDefaultConfigurationsMsg.classForName(strings[0])));
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // Only asserts that msg's class matches the resolved class, with strings[1] as the
            // third argument. No bytes are written.
            Assert.areEqual(getMessageClass(), msg.getClass(), strings[1]);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream stream) throws IOException {
            // The stream is left unread, matching store. The caller's id is the only input.
            return new GetDefaultConfigurationsMsg(session, msgId);
        }

        /**
         * Independent of the outer strings array and decoded with the Assembler's own keys.
         */
        private static final String strings[] = { xorToString(xorToChars("")), xorToString(xorToChars("")) };

        private static char[] xorToChars(String string) {
            char[] cs = string.toCharArray();

            if (cs.length == 1) { cs[0] ^= 0x70; }

            return cs;
        }

        // decodes a string constant with a repeating five-value XOR key
        private static String xorToString(char[] cs) {
            int _length = cs.length;

            for (int _i = 0; _length > _i; ++_i) {
                int offset;
                switch (_i % 5) {
                case 0: offset = 109; break;
                case 1: offset = 93; break;
                case 2: offset = 21; break;
                case 3: offset = 50; break;
                default: offset = 112; break;
                }
                cs[_i] = (char) (cs[_i] ^ offset);
            }

            return new String(cs).intern();
        }
    }

    public interface Handler extends EventHandler {
        /**
         * Called by accept with the received message.
         */
        void handle(GetDefaultConfigurationsMsg msg);
    }
}
