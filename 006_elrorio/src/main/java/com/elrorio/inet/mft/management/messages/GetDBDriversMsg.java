/*
 * Defines a manager message with no fields beyond its id. createOutgoing gets that id from the
 * session through GetIdRequest. The nested Assembler maps type code 18 to this class. It writes no
 * payload on store, only checking the message's runtime class, and on restore it rebuilds the
 * message from the caller's id without reading the stream. Incoming messages reach code through
 * accept, which hands them to a GetDBDriversMsg.Handler.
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

public class GetDBDriversMsg extends ManagerMsg {

    public static GetDBDriversMsg createOutgoing(Session session) {
        // The id is taken from a GetIdRequest fired on the same session before the message is
        // built.
        return new GetDBDriversMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetDBDriversMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        // Here the name is entry 1 and the parameter prefix is entry 0, the reverse of
        // GetAccountsMsg.
        return strings[1];
    }

    public String getParametersString() {
        // Joins a string constant with the id. For example, id 5 gives that constant followed by
        // "5".
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    protected void accept(EventHandler handler) {
        ((GetDBDriversMsg.Handler)handler).handle(this);
    }

    /**
     * Decoded once at class load through xorToChars and then xorToString.
     */
    private static final String strings[] = { xorToString(xorToChars("")), xorToString(xorToChars("")) };
    /**
     * Filled lazily by Assembler.getMessageClass and null until its first call.
     */
    static Class
            messageClass;

    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked NoClassDefFoundError and keeps it as the
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorToChars(String string) {
        char[] cs = string.toCharArray();

        // Only input of exactly one character is altered here.
        if (cs.length == 1) { cs[0] ^= 0xd; }

        return cs;
    }

    // decodes a string constant with a repeating five-value XOR key
    private static String xorToString(char[] cs) {
        int _length = cs.length;

        for (int _i = 0; _length > _i; ++_i) {
            int offset;
            // The key repeats every five characters. For example, index 8 gives 8 % 5 = 3, so the
            // offset is 9.
            switch (_i % 5) {
            case 0: offset = 117; break;
            case 1: offset = 78; break;
            case 2: offset = 37; break;
            case 3: offset = 9; break;
            default: offset = 13; break;
            }
            cs[_i] = (char) (cs[_i] ^ offset);
        }

        // Equal constants are interned to a single shared instance.
        return new String(cs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 18;
        }

        public Class getMessageClass() {
            // Looks up the class named by the Assembler's strings[1] once and caches it in the
            // outer class's field.
            return ( (GetDBDriversMsg.messageClass != null) ? GetDBDriversMsg.messageClass : (GetDBDriversMsg.messageClass = GetDBDriversMsg.classForName(strings[1])));
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            // Writes nothing to the stream. It only asserts that msg's class equals the resolved
            // message class, passing strings[0] as the third argument.
            Assert.areEqual(getMessageClass(), msg.getClass(), strings[0]);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream stream) throws IOException {
            // Reads nothing, matching the empty store. The id alone, supplied by the caller,
            // rebuilds the message.
            return new GetDBDriversMsg(session, msgId);
        }

        /**
         * A separate array from the outer strings, decoded with the Assembler's own keys.
         */
        private static final String strings[] = { xorToString(xorToChars("")), xorToString(xorToChars("")) };

        private static char[] xorToChars(String string) {
            char[] cs = string.toCharArray();

            if (cs.length == 1) { cs[0] ^= 0x8; }

            return cs;
        }

        // decodes a string constant with a repeating five-value XOR key
        private static String xorToString(char[] cs) {
            int _length = cs.length;

            for (int _i = 0; _length > _i; ++_i) {
                int offset;
                switch (_i % 5) {
                case 0: offset = 117; break;
                case 1: offset = 8; break;
                case 2: offset = 124; break;
                case 3: offset = 40; break;
                default: offset = 8; break;
                }
                cs[_i] = (char) (cs[_i] ^ offset);
            }

            return new String(cs).intern();
        }
    }

    public interface Handler extends EventHandler {
        /**
         * Invoked by accept for each received message.
         */
        void handle(GetDBDriversMsg msg);
    }
}
