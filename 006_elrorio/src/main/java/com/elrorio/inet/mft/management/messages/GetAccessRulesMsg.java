/*
 * Requests the access rules of one named domain as a manager message. createOutgoing takes an id
 * from a GetIdRequest on the session; the nested Assembler, under type code 90, writes only the
 * domain name through BytesCodec2 and reads it back to rebuild the message. Unlike the XML-based
 * messages beside it, the payload is a single string, encoded with the assembler's first label
 * passed on both the write and the read side. Receivers get the message through accept, which
 * calls a GetAccessRulesMsg.Handler.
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

public class GetAccessRulesMsg extends ManagerMsg {

    /**
     * Fires a GetIdRequest on the session to get the id before building the request for the given
     * domain name.
     */
    public static GetAccessRulesMsg createOutgoing(Session session, String domainName) {
        return new GetAccessRulesMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    private final String domainName;

    public GetAccessRulesMsg(Session session, long id, String domainName) {
        super(session, id);

        // A null name is rejected through Assert.notNull; an empty name passes.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        // Concatenates the first label with the id, so id 3 yields labels[0] followed by "3".
        return labels[0]+id;
    }

    /**
     * The cast throws ClassCastException for a handler that does not implement
     * GetAccessRulesMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((GetAccessRulesMsg.Handler)handler).handle(this);
    }

    /**
     * Null until Assembler.getMessageClass loads and caches the class.
     */
    static Class getAccessRulesMsgClass;

    /**
     * ClassNotFoundException becomes an unchecked NoClassDefFoundError that keeps the original
     * exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] labels = {decodeText(decodeChars("")), decodeText(decodeChars(""))};

    // Decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; longer inputs go to decodeText
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    private static String decodeText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 90;
        }

        public Class getMessageClass() {
            // Inside Assembler the name labels refers to the Assembler's own array, not the outer
            // class's, so labels[1] here is the class name to load.
            return GetAccessRulesMsg.getAccessRulesMsgClass ==  null ? GetAccessRulesMsg.getAccessRulesMsgClass = GetAccessRulesMsg.loadClass(labels[1]) : GetAccessRulesMsg.getAccessRulesMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            String domainName = ((GetAccessRulesMsg)msg).getDomainName();
            // The same labels[0] value must be passed to readString in restore, since both calls
            // take it as their second argument.
            BytesCodec2.writeString(domainName, labels[0], out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Reads back the single string written by store; a null result would fail the
            // constructor's Assert.notNull.
            String domainName = BytesCodec2.readString(in, labels[0]);
            return new GetAccessRulesMsg(session, id, domainName);
        }

        /**
         * Shadows the outer class's labels for all code inside Assembler; index 0 goes to
         * BytesCodec2 and index 1 to loadClass.
         */
        private static final String[] labels = {decodeText(decodeChars("")), decodeText(decodeChars(""))};

        // Decodes the obfuscated string constants
        private static char[] decodeChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x2a;
            }
            return chars;
        }

        private static String decodeText(char[] chars) {
            // Each character is XORed with a key picked by its position modulo 5, and the result
            // is interned.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 95;
                        break;
                    default:
                        key = 42;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Implemented by receivers that accept dispatches this message to.
     */
    public interface Handler extends EventHandler {
        void handle(GetAccessRulesMsg msg);
    }
}
