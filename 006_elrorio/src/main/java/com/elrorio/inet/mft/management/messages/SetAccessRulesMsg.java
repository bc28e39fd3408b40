/*
 * Builds and carries a request to set IP access rules for a named domain, as a manager message
 * tied to a session and request id. Callers sending a new request use createOutgoing, which first
 * asks the session for a fresh id through GetIdRequest, while the public constructor takes an id
 * directly, as restore does for received messages. The nested Assembler writes the domain name
 * with BytesCodec2 and then the rule array with XmlObjectAssembler, and restore reads them back in
 * the same order. Handlers receive the message through accept, and the message Class is resolved
 * once by name and cached statically.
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
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetAccessRulesMsg extends ManagerMsg {

    /**
     * Checked with Assert.notNull in the constructor, as is rules.
     */
    private final String domainName;
    /**
     * Holds the caller's array without copying it, and getRules returns that same array.
     */
    private final IPAccessRule[] rules;
    static Class messageClass;
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * The id comes from firing a GetIdRequest on the session, so the caller supplies no id; the
     * request must complete before the message can be built.
     */
    public static SetAccessRulesMsg createOutgoing(Session session, String domainName,
                                                   IPAccessRule[] rules) {
        GetIdRequest idRequest = new GetIdRequest(session);
        long id = idRequest.fire().getId();
        return new SetAccessRulesMsg(session, id, domainName, rules);
    }

    public SetAccessRulesMsg(Session session, long requestId, String domainName, IPAccessRule[] rules) {
        super(session, requestId);

        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rules);
        this.rules = rules;
    }

    public String getDomainName() {
        return domainName;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The id field inherited from ManagerMsg is appended to the constant at index 0, while
        // getName uses index 1.
        return strings[0] + id;
    }

    /*-[ Event Handler Interface ]-------------------------------------------------------------------------------------*/

    protected void accept(EventHandler eventHandler) {
        ((SetAccessRulesMsg.Handler)eventHandler).handle(this);
    }

    /**
     * NoClassDefFoundError is unchecked, so getMessageClass can call this inline; the original
     * ClassNotFoundException stays available as the cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Masked string constants are decoded with a repeating five-value XOR key.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single-character input is XORed once here and again in decode; other lengths are left
        // as they are.
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // With a five-entry key cycle, index 6 gives 6 % 5 = 1 and uses the second key.
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Index 0 is the class name used by getMessageClass; index 1 is passed to BytesCodec2 on
         * both the write and read side so the two stay symmetric.
         */
        private static final String[] strings = {
                decode(toChars("")),
                decode(toChars(""))
        };

        public int getMessageType() {
            return 92;
        }

        public Class getMessageClass() {
            // The assignment inside the conditional fills the outer cache, so Class.forName runs
            // only until the first success.
            return SetAccessRulesMsg.messageClass == null
                    ? SetAccessRulesMsg.messageClass = SetAccessRulesMsg.classForName(strings[0])
                    : SetAccessRulesMsg.messageClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            SetAccessRulesMsg msg = (SetAccessRulesMsg)message;

            // Writing the domain name before the rules fixes the stream layout; restore must read
            // in this same order or the XML read would start mid-string.
            BytesCodec2.writeString(msg.getDomainName(), strings[1], out);
            XmlObjectAssembler.store(msg.getRules(), out);
        }

        public ManagerMsg restore(Session session, long requestId, InputStream in) throws IOException {
            // Uses the same BytesCodec2 argument as store, so the string is read the way it was
            // written.
            String domainName = BytesCodec2.readString(in, strings[1]);
            // A stream object that is not an IPAccessRule array causes ClassCastException here.
            IPAccessRule[] rules = (IPAccessRule[])XmlObjectAssembler.restore(in);
            return new SetAccessRulesMsg(session, requestId, domainName, rules);
        }

        // Masked string constants are decoded with a repeating five-value XOR key.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x63;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 103;
                        break;
                    default:
                        key = 99;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * accept casts to this interface, so a handler that does not implement it fails with
     * ClassCastException.
     */
    public interface Handler extends EventHandler {

    	public void handle(SetAccessRulesMsg response);
    }
}
