/*
 * Defines a management message that carries a domain name and an AccountTemplate, together with an
 * Assembler for message type 44 and a Handler callback. The Assembler writes the domain name
 * through BytesCodec2 and the template through XmlObjectAssembler. restore reads them back in that
 * order and casts the object to AccountTemplate. Outgoing messages take their id from a
 * GetIdRequest fired on the session. The message class is resolved on first use and cached in the
 * static messageClass field, which the outer class and the Assembler share.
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

public class StoreAccountTemplateMsg extends ManagerMsg {

    private final String domainName;
    private final AccountTemplate template;

    // Lazily resolved message class, shared with the assembler
    static Class messageClass;

    /**
     * Fires a GetIdRequest on the session and builds the message with the returned id.
     */
    public static StoreAccountTemplateMsg createOutgoing(Session session, String domainName, AccountTemplate template) {
        return new StoreAccountTemplateMsg(session, new GetIdRequest(session).fire().getId(), domainName, template);
    }

    public StoreAccountTemplateMsg(Session session, long id, String domainName, AccountTemplate template) {
        super(session, id);

        // Both the domain name and the template are checked before assignment, which keeps the
        // values handed to store checked.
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
        return encodedStrings[1];
    }

    public String getParametersString() {
        // Joins the first constant and the id, so an id of 3 yields that constant followed by "3".
        return encodedStrings[0] + id;
    }

    /**
     * The cast fails with ClassCastException unless the handler implements
     * StoreAccountTemplateMsg.Handler.
     */
    protected void accept(EventHandler h) {
        ((StoreAccountTemplateMsg.Handler) h).handle(this);
    }

    /**
     * Converts a missing class into a NoClassDefFoundError whose cause is the
     * ClassNotFoundException.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Index 0 is the prefix in getParametersString, and index 1 is returned by getName.
     */
    private static final String[] encodedStrings = {
            decryptString(toXorChars("")),

            decryptString(toXorChars(""))};



    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        final char cs[] = s.toCharArray();
        // Only a single-character input is flipped with 0x52; longer inputs reach decryptString
        // unchanged.
        if (cs.length == 1) {
            cs[0] ^= 0x52;
        }
        return cs;
    }

    private static String decryptString(char[] xored) {
        // Applies the position-based key to every character in place and interns the resulting
        // string.
        for (int ss = xored.length,
                mm = 0; ss > mm; mm++)
            xored[mm] ^= toFactor(mm);

        return new String(xored).intern();
    }

    private static int toFactor(int i) {
        // Position 2 gives key 48, and position 12 also lands on 48 because 12 % 5 = 2.
        switch (i % 5) {
            case 0:
                return 51;

            case 1:
                return 47;

            case 2:
                return 48;

            case 3:
                return 12;

            default:
                return 82;
        }
    }

    /**
     * Handles the message body: store and restore both place the domain name before the template.
     */
    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 44;
        }

        public Class getMessageClass() {
            // The first call loads the class named by the second constant; later calls return the
            // cached StoreAccountTemplateMsg.messageClass.
            return StoreAccountTemplateMsg.messageClass == null ? (StoreAccountTemplateMsg.messageClass = StoreAccountTemplateMsg.classForName(encodedStrings[1])) : StoreAccountTemplateMsg.messageClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream stream)
                throws IOException {
            // Casting restricts store to StoreAccountTemplateMsg instances; others throw
            // ClassCastException.
            StoreAccountTemplateMsg msg = (StoreAccountTemplateMsg) managerMsg;
            BytesCodec2.writeString(msg.getDomainName(), encodedStrings[0], stream);
            // The template is written after the domain name, and restore must read the two in that
            // order.
            XmlObjectAssembler.store(msg.getTemplate(), stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {

            String domainName = BytesCodec2.readString(stream, encodedStrings[0]);
            // Any object in the stream that is not an AccountTemplate makes this cast throw
            // ClassCastException.
            AccountTemplate template = (AccountTemplate) XmlObjectAssembler.restore(stream);
            return new StoreAccountTemplateMsg(session, id, domainName, template);
        }

        /**
         * Index 0 accompanies the domain name in the BytesCodec2 calls, and index 1 names the
         * message class.
         */
        private static final String[] encodedStrings = {
                decryptString(toXorChars("")),

                decryptString(toXorChars(""))};



        // Decoding of the obfuscated string constants
        private static char[] toXorChars(String s) {
            char cs[] = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x47;
            }
            return cs;
        }

        private static String decryptString(char[] xored) {
            int ss = xored.length;
            for (int mm = 0; ss > mm; mm++)
                xored[mm] ^= toFactor(mm);

            return new String(xored).intern();
        }

        /**
         * Positions 0 and 3 share key 116: position 5 wraps to 116, and position 4 takes the
         * default 71.
         */
        private static int toFactor(int i) {
            switch (i % 5) {
                case 0:
                    return 116;

                case 1:
                    return 31;

                case 2:
                    return 2;

                case 3:
                    return 116;

                default:
                    return 71;
            }
        }

    }

    /**
     * Implemented by code that processes this message; accept passes the message to handle.
     */
    public interface Handler extends EventHandler {


        void handle(StoreAccountTemplateMsg msg);
    }
}
