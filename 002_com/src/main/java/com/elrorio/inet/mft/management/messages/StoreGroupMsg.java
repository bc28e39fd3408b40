/*
 * A management message carrying a domain name and a Group, together with the Assembler that
 * encodes and decodes it. createOutgoing takes a fresh id from a GetIdRequest fired on the
 * session, while Assembler.restore rebuilds the message with the id its caller passes in. The
 * stream holds the domain name string first and the group's XML form second, and restore depends
 * on that order. accept hands the message to a Handler, and the Assembler caches the message class
 * in the outer static field.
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
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Stores specified <code>Group</code> to the a domain with given <code>domainName</code>
 *
 */
public class StoreGroupMsg extends ManagerMsg {

    /**
     * Asserted non-null in the constructor and written first to the stream.
     */
    private final String domainName;
    private final Group group;
    /**
     * Filled on first use by Assembler.getMessageClass.
     */
    static Class groupMsgClass;
    /**
     * Unlike StoreAccountTemplateMsg, index 0 is used as the message name here and index 1 as the
     * parameter prefix.
     */
    private static final String[] labels = {decode(prepare("")), decode(prepare(""))};

    /**
     * Waits for the session's GetIdRequest, so building an outgoing message costs one id request.
     */
    public static StoreGroupMsg createOutgoing(Session session, String domainName, Group group) {
        return new StoreGroupMsg(session, new GetIdRequest(session).fire().getId(), domainName, group);
    }

    /**
     * The common path for outgoing and restored messages; a null domain name or group fails the
     * Assert.notNull checks.
     */
    public StoreGroupMsg(Session session, long id,  String domainName, Group group) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(group);
        this.group = group;
    }

    public String getDomainName() {
        return domainName;
    }

    public Group getGroup() {
        return group;
    }

    public String getName() {
        return labels[0];
    }

    /**
     * Produces labels[1] followed by the id, for example the label then 42 for id 42.
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[1]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * The handler has to implement StoreGroupMsg.Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((StoreGroupMsg.Handler)handler).handle(this);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Masks the char only for one-character strings; all other lengths pass through unchanged.
     */
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1d;
        }
        return cs;
    }

    // Reverses the per-character XOR masking of the string constants.
    private static String decode(char[] cs) {
        // The key is picked by i % 5, so characters 0, 5, 10 and so on share one key; the result
        // is interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 29;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Assembles and disassembles <code>StoreGroupMsg</code>.
     *
     */
    public static class Assembler implements ManagerMsgAssembler {

        /**
         * The nested class's own prepare and decode produce these; index 0 is the string label for
         * BytesCodec2 and index 1 the class name to load.
         */
        private static final String[] labels = {decode(prepare("")),
                decode(prepare(""))};

        /**
         * Fixed type code 52 reported for this assembler.
         */
        public int getMessageType() {
            return 52;
        }

        /**
         * Calls loadClass only while the cached field is still null.
         */
        public Class getMessageClass() {
            if (StoreGroupMsg.groupMsgClass == null)
                return (StoreGroupMsg.groupMsgClass = StoreGroupMsg.loadClass(labels[1]));
            else
                return StoreGroupMsg.groupMsgClass;
        }

        /**
         * Domain name first, then the group as XML, matching restore's read order.
         */
        public void store(ManagerMsg msgObj, OutputStream outputStream) throws IOException {
            StoreGroupMsg msg = (StoreGroupMsg)msgObj;
            BytesCodec2.writeString(msg.getDomainName(), labels[0], outputStream);
            XmlObjectAssembler.store(msg.getGroup(), outputStream);
        }

        /**
         * A wrong object type in the stream gives ClassCastException, and a null value fails the
         * constructor's assertions.
         */
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BytesCodec2.readString(inputStream, labels[0]);
            Group group = (Group)XmlObjectAssembler.restore(inputStream);
            return new StoreGroupMsg(session, id, domainName, group);
        }

        /**
         * This class's single-character mask, independent of the outer one.
         */
        private static char[] prepare(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x60;
            }
            return cs;
        }

        // Reverses the per-character XOR masking of the string constants.
        private static String decode(char[] cs) {
            // Five-key cycle, with keys distinct from the outer decode's.
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 23;
                        break;
                    default:
                        key = 96;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }

    }

    /**
     * Receivers implement this to get typed StoreGroupMsg callbacks from accept.
     */
    public interface Handler extends EventHandler {
        void handle(StoreGroupMsg event);
    }
}
