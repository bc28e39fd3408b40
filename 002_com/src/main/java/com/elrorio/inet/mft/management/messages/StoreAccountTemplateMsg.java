/*
 * A management message carrying a domain name and an AccountTemplate, with a nested Assembler that
 * writes it to and reads it from a byte stream. Senders build it through createOutgoing, which
 * fires a GetIdRequest on the session to obtain the message id; on the receiving side,
 * Assembler.restore rebuilds it with the id it is handed. store writes the domain name before the
 * template, and restore reads them in that same order. Received messages reach their receiver
 * through accept, which casts the handler to the nested Handler interface.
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
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Stores <code>AccountTemplate</code> to the given domain.
 *
 */
public class StoreAccountTemplateMsg extends ManagerMsg {

    /**
     * Target domain; the constructor rejects null, so store can always write it.
     */
    private final String domainName;
    private final AccountTemplate template;
    /**
     * Cached message class, filled lazily by Assembler.getMessageClass; package-private so the
     * nested Assembler can read and set it.
     */
    static Class accountTemplateMsgClass;
    /**
     * Built at class initialisation through prepare and decode; index 1 serves as the message name
     * and index 0 as the prefix of the parameter string.
     */
    private static final String[] labels = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * Blocks on the session's GetIdRequest to take a fresh id, so each outgoing message gets its
     * id before construction.
     */
    public static StoreAccountTemplateMsg createOutgoing(Session session, String domainName, AccountTemplate template) {
        return new StoreAccountTemplateMsg(session, new GetIdRequest(session).fire().getId(), domainName, template);
    }

    /**
     * Shared by createOutgoing and Assembler.restore; both fields go through Assert.notNull before
     * assignment.
     */
    public StoreAccountTemplateMsg(Session session, long id,  String domainName, AccountTemplate template) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(template);
        this.template = template;
    }

    public String getDomainName() {
        return domainName;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return labels[1];
    }

    /**
     * Produces the label at index 0 followed by the message id, for example the label then 17 for
     * id 17.
     */
    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[0]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * The handler must implement StoreAccountTemplateMsg.Handler; any other EventHandler causes a
     * ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((StoreAccountTemplateMsg.Handler)handler).handle(this);
    }

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError that keeps it as the
     * cause, so getMessageClass needs no throws clause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input gets its single char XORed with the fixed mask; longer or empty
     * input comes back as its plain char array.
     */
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x13;
        }
        return cs;
    }

    // Reverses the per-character XOR masking of the string constants.
    private static String decode(char[] cs) {
        // The key repeats every five characters and depends only on the position, so index 7 uses
        // the case 2 key, just as index 2 does; the array is changed in place.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 19;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning means equal decoded labels share one String instance.
        return new String(cs).intern();
    }

    /**
     * Assembles and disassembles <code>StoreAccountTemplateMsg</code>.
     *
     */
    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Decoded with the Assembler's own prepare and decode, which hide the outer class's
         * versions of the same name, so its masks differ from the outer ones.
         */
        private static final String[] labels = {decode(prepare("")),
                decode(prepare(""))};

        public int getMessageType() {
            return 44;
        }

        /**
         * Loads the class named by labels[1] on the first call only and stores it in the outer
         * static field, so later calls skip Class.forName.
         */
        public Class getMessageClass() {
            if (StoreAccountTemplateMsg.accountTemplateMsgClass == null)
                return (StoreAccountTemplateMsg.accountTemplateMsgClass = StoreAccountTemplateMsg.loadClass(labels[1]));
            else
                return StoreAccountTemplateMsg.accountTemplateMsgClass;
        }

        /**
         * The stream layout is the domain name written by BytesCodec2 with labels[0], then the
         * template as XML; restore relies on this order.
         */
        public void store(ManagerMsg msgObj, OutputStream outputStream) throws IOException {
            StoreAccountTemplateMsg msg = (StoreAccountTemplateMsg)msgObj;
            BytesCodec2.writeString(msg.getDomainName(), labels[0], outputStream);
            XmlObjectAssembler.store(msg.getTemplate(), outputStream);
        }

        /**
         * Reads back in store's order; if the XML object is not an AccountTemplate the cast throws
         * ClassCastException, and a null field fails the constructor's assertions.
         */
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BytesCodec2.readString(inputStream, labels[0]);
            AccountTemplate template = (AccountTemplate)XmlObjectAssembler.restore(inputStream);
            return new StoreAccountTemplateMsg(session, id, domainName, template);
        }

        /**
         * Same scheme as the outer prepare, but with this class's own single-character mask.
         */
        private static char[] prepare(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x74;
            }
            return cs;
        }

        // Reverses the per-character XOR masking of the string constants.
        private static String decode(char[] cs) {
            // Five-key cycle indexed by i % 5, as in the outer decode, but with a different key
            // set.
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 45;
                        break;
                    default:
                        key = 116;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }

    }

    /**
     * Receivers implement this to be called from accept with the typed message.
     */
    public interface Handler extends EventHandler {
        void handle(StoreAccountTemplateMsg event);
    }
}
