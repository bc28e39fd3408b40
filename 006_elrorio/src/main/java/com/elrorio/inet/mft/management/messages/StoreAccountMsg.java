/*
 * Defines a management message that carries a domain name and an Account, together with an
 * Assembler for message type 42 and a Handler callback. On the stream, the domain name is written
 * through BytesCodec2, followed by the Account as an object through XmlObjectAssembler. restore
 * reads the two in that same order and rebuilds the message with the caller's session and id.
 * Outgoing messages get their id from a GetIdRequest, and the message class is resolved lazily
 * into the static messageClass field, which the Assembler shares.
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
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreAccountMsg extends ManagerMsg {

    private final String domainName;
    private final Account account;

    // Lazily resolved message class, shared with the assembler
    static Class messageClass;

    /**
     * The id comes from firing a GetIdRequest on the same session before the constructor runs.
     */
    public static StoreAccountMsg createOutgoing(Session session, String domainName, Account account) {
        return new StoreAccountMsg(session, new GetIdRequest(session).fire().getId(), domainName, account);
    }

    public StoreAccountMsg(Session session, long id, String domainName, Account account) {
        super(session, id);

        // Both fields are checked before assignment, so getDomainName and getAccount feed store
        // with the values checked here.
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(account);
        this.account = account;
    }

    public String getDomainName() {
        return domainName;
    }

    public Account getAccount() {
        return account;
    }

    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        // Concatenates the first constant with the id, for example id 15 yields that constant
        // followed by "15".
        return encodedStrings[0] + id;
    }

    /**
     * The handler passed in must implement StoreAccountMsg.Handler for the cast to succeed.
     */
    protected void accept(EventHandler h) {
        ((StoreAccountMsg.Handler) h).handle(this);
    }

    /**
     * A ClassNotFoundException is rethrown as a NoClassDefFoundError with the original as its
     * cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Computed once at class load: index 0 prefixes getParametersString, and index 1 is the name
     * from getName.
     */
    private static final String[] encodedStrings = {
            decryptString(toXorChars("")),

            decryptString(toXorChars(""))};

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        final char cs[] = s.toCharArray();
        // The 0x60 flip applies only when the input is exactly one character long.
        if (cs.length == 1) {
            cs[0] ^= 0x60;
        }
        return cs;
    }

    private static String decryptString(char[] xored) {
        // Each character is XORed in place with a key chosen by its position, and the result is
        // interned.
        for (int ss = xored.length,
                mm = 0; ss > mm; mm++)
            xored[mm] ^= toFactor(mm);

        return new String(xored).intern();
    }

    private static int toFactor(int i) {
        // Position 6 gives 6 % 5 = 1 and key 61; positions 4, 9, 14 and so on use the default 96.
        switch (i % 5) {
            case 0:
                return 11;

            case 1:
                return 61;

            case 2:
                return 26;

            case 3:
                return 81;

            default:
                return 96;
        }
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 42;
        }

        public Class getMessageClass() {
            // The first call loads the class named by the second constant and caches it in
            // StoreAccountMsg.messageClass for later calls.
            return StoreAccountMsg.messageClass == null ? (StoreAccountMsg.messageClass = StoreAccountMsg.classForName(encodedStrings[1])) : StoreAccountMsg.messageClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream stream)
                throws IOException {
            // A message of another type passed in here throws ClassCastException.
            StoreAccountMsg msg = (StoreAccountMsg) managerMsg;
            BytesCodec2.writeString(msg.getDomainName(), encodedStrings[0], stream);
            // The Account follows the domain name, so a reader must take the string first.
            XmlObjectAssembler.store(msg.getAccount(), stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {

            // Reads in the same order as store: the string first, then the object.
            String domainName = BytesCodec2.readString(stream, encodedStrings[0]);
            // The restored object is cast to Account, so a stream holding another object type
            // throws ClassCastException here.
            Account account = (Account) XmlObjectAssembler.restore(stream);
            return new StoreAccountMsg(session, id, domainName, account);
        }

        /**
         * Index 0 is passed to BytesCodec2 with the domain name in both directions, and index 1
         * names the message class.
         */
        private static final String[] encodedStrings = {
                decryptString(toXorChars("")),

                decryptString(toXorChars(""))};


        // Decoding of the obfuscated string constants
        private static char[] toXorChars(String s) {
            char cs[] = s.toCharArray();
            if (cs.length == 1) {
                cs[0] ^= 0x30;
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
         * Follows the same five-position cycle with this class's keys: position 3 gives 119, and
         * position 10 wraps to 21.
         */
        private static int toFactor(int i) {
            switch (i % 5) {
                case 0:
                    return 21;

                case 1:
                    return 51;

                case 2:
                    return 59;

                case 3:
                    return 119;

                default:
                    return 48;
            }
        }
    }

    /**
     * accept calls this with the message after casting the handler.
     */
    public interface Handler extends EventHandler {

        void handle(StoreAccountMsg msg);
    }
}
