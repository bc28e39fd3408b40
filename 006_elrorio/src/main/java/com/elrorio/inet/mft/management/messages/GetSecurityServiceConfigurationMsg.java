/*
 * Represents a request for the security service properties that has no parameters, along with its
 * stream form. The message holds only the id from ManagerMsg. createOutgoing gets that id from a
 * GetIdRequest fired on the session, and Assembler.restore takes it from its caller. The
 * assembler, under type 153, writes and reads no body bytes. store only checks that the message is
 * of exactly this class. accept passes the message to a
 * GetSecurityServiceConfigurationMsg.Handler.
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
 * Message used to retrieve properties of security service.
 */
public class GetSecurityServiceConfigurationMsg extends ManagerMsg {

    // encoded strings, decoded once when the class is initialized
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * The id comes from a GetIdRequest fired on the session; no other input is needed.
     */
    public static GetSecurityServiceConfigurationMsg createOutgoing(Session session) {
        return new GetSecurityServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    /**
     * Has no fields of its own, so nothing is checked here.
     */
    public GetSecurityServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        // Here the name is STRINGS[0] and the parameter label is STRINGS[1], which is the reverse
        // of GetReportsMsg; keep the slots straight when copying code between these classes.
        return STRINGS[0];
    }

    public String getParametersString() {
        // Only the id is appended because the message has no other parameter.
        return STRINGS[1] + id;
    }

    /**
     * A handler of any type other than this class's Handler causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((GetSecurityServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Only a one-character input changes, its char XORed with 0x37 before decode runs.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    /**
     * Each char is XORed with 48, 115, 54, 44 or 55, chosen by index modulo 5; for example index 9
     * gives 9 % 5 = 4 and key 55.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * GetSecurityServiceConfigurationMsg assembler
     */
    public static class Assembler implements ManagerMsgAssembler {

        // encoded strings, decoded once when the class is initialized
        private static final String[] STRINGS = {decode(prepare("")),
                decode(prepare(""))};

        public int getMessageType() {
            // Type code for this message; the reports, statistics and web messages use 100, 80 and
            // 10.
            return 153;
        }

        public Class getMessageClass() {
            return GetSecurityServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            // Writes no bytes; getClass is compared for exact equality, so a subclass instance
            // fails the assertion, which is given STRINGS[1] as its text.
            Assert.areEqual(getMessageClass(), message.getClass(), STRINGS[1]);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Reads nothing from in, matching store; any field added to store must also be read
            // here in the same order.
            return new GetSecurityServiceConfigurationMsg(session, id);
        }

        /**
         * Uses the same scheme as the outer helper, with 0x7a as the XOR value for one-character
         * input.
         */
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x7a;
            }
            return chars;
        }

        /**
         * Keys by index modulo 5 are 22, 91, 18, 14 and 122.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 122;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Receives each dispatched message through accept, one handle call per dispatch.
     */
    public interface Handler extends EventHandler {
        public void handle(GetSecurityServiceConfigurationMsg msg);
    }
}
