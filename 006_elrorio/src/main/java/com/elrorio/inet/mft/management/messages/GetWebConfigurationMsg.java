/*
 * Represents a request for the web configuration that has no parameters, along with its stream
 * form. The message carries only the id from ManagerMsg. createOutgoing gets that id from a
 * GetIdRequest fired on the session, and Assembler.restore receives it from its caller. The
 * assembler, under type 10, has no body. store only asserts that the message is exactly this
 * class, and restore builds the message without reading from the stream. accept passes it to a
 * GetWebConfigurationMsg.Handler.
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

/**
 * Message used to query the web configuration.
 */
public class GetWebConfigurationMsg extends ManagerMsg {

    // encoded strings, decoded once when the class is initialized
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * The only input is the session; the id is taken from the GetIdRequest fired on it.
     */
    public static GetWebConfigurationMsg createOutgoing(Session session) {
        return new GetWebConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    /**
     * No fields of its own, so there is nothing to check.
     */
    public GetWebConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        // The name is STRINGS[1] and the label is STRINGS[0], the reverse of
        // GetSecurityServiceConfigurationMsg even though both messages have no parameters.
        return STRINGS[1];
    }

    public String getParametersString() {
        // Only the id follows the label, since there is no other parameter.
        return STRINGS[0] + id;
    }

    /**
     * Any EventHandler that is not this class's Handler causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((GetWebConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * A one-character input has its char XORed with 0x5b; longer input is only copied.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    /**
     * Keys by index modulo 5 are 90, 43, 116, 67 and 91; index 8 gives 8 % 5 = 3 and key 67. The
     * result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * GetWebConfigurationMsg assembler
     */
    public static class Assembler implements ManagerMsgAssembler {

        // encoded strings, decoded once when the class is initialized
        private static final String[] STRINGS = {decode(prepare("")),
                decode(prepare(""))};

        public int getMessageType() {
            // Type code for this message; the other messages here use 100, 153 and 80.
            return 10;
        }

        public Class getMessageClass() {
            return GetWebConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            // Writes nothing; the exact class comparison with getClass rejects subclasses, and
            // STRINGS[1] is passed as the assertion text.
            Assert.areEqual(getMessageClass(), message.getClass(), STRINGS[1]);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Reads no bytes, matching store; a field added to one method must be added to the
            // other in the same order.
            return new GetWebConfigurationMsg(session, id);
        }

        /**
         * A one-character input has its char XORed with 0x7b before decode.
         */
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x7b;
            }
            return chars;
        }

        /**
         * Keys by index modulo 5 are 13, 64, 71, 98 and 123.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 71;
                        break;
                    case 3:
                        key = 98;
                        break;
                    default:
                        key = 123;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Called through accept with each dispatched GetWebConfigurationMsg.
     */
    public interface Handler extends EventHandler {
        public void handle(GetWebConfigurationMsg msg);
    }
}
