/*
 * Represents a request to delete one account in a named domain, holding the domain and account
 * names alongside the id and session kept by ManagerMsg. createOutgoing gets a fresh id by firing
 * a GetIdRequest on the session and then builds the message. The public constructor is used when
 * the id is already known, as in Assembler.restore. The Assembler writes the two names with
 * BytesCodec2, domain first, and restore reads them in that same order. Static tables built at
 * class load supply the display name, the parameter text, the class name and the string argument
 * passed to BytesCodec2.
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

public class DeleteAccountMsg extends ManagerMsg {
    private final String domainName;
    private final String accountName;
    static Class messageClass;
    private static final String[] strings;

    public static DeleteAccountMsg createOutgoing(
            Session inSession, String domainName, String accountName) {
        // The id comes from a request fired on the session, not from a local counter, so each
        // outgoing message takes whatever id that request returns.
        long id = (new GetIdRequest(inSession)).fire().getId();
        return new DeleteAccountMsg(inSession, id, domainName, accountName);
    }

    public DeleteAccountMsg(Session inSession, long inId, String domainName,
            String accountName) {
        super(inSession, inId);
        // Both names must be non-null; empty strings are not rejected here.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // The text is entry 0, id, entry 2, domain, entry 1, account; the table indices do not
        // follow the order of appearance, so reordering the table changes this text.
        return new StringBuffer().append(strings[0]).append(id)
                .append(strings[2]).append(this.domainName).append(strings[1])
                .append(this.accountName).toString();
    }

    protected void accept(EventHandler handler) {
        ((DeleteAccountMsg.Handler)handler).handle(this);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        while (length > n) {
            // Position n uses key n % 5; a string of 12 characters uses keys 0 through 4 twice and
            // then keys 0 and 1.
            array[n] ^= (char) (n % 5) == 0 ? 116
                    : (char) (n % 5) == 1 ? 77 : (char) (n % 5) == 2
                            ? 120
                            : (char) (n % 5) == 3 ? 79 : 9;
            n++;
        }
        return new String(array).intern();
    }

    static {
        // getParametersString uses indices 0 to 2 and getName uses index 3.
        strings = new String[] {
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars(""))
                ,  decodeChars(prepareChars(""))};
    }

    public static class Assembler implements ManagerMsgAssembler {
        private static final String[] strings;

        public int getMessageType() {
            return 43;
        }

        public Class getMessageClass() {
            if (DeleteAccountMsg.messageClass == null) {
                // Index 0 names the class to load; index 1 is passed as the second argument to
                // every BytesCodec2 call in store and restore.
                DeleteAccountMsg.messageClass = DeleteAccountMsg.loadClass(strings[0]);
            }
            return DeleteAccountMsg.messageClass;
        }

        public void store(ManagerMsg msg, OutputStream inStream) throws IOException {
            DeleteAccountMsg deleteAccountMsg = (DeleteAccountMsg)msg;
            // Domain is written before account; restore has to read in the same order or the two
            // names come back swapped.
            BytesCodec2.writeString(deleteAccountMsg.getDomainName(), strings[1],
                    inStream);
            BytesCodec2.writeString(deleteAccountMsg.getAccountName(), strings[1],
                    inStream);
        }

        /**
         * The id is supplied by the caller, because store writes only the two names.
         */
        public ManagerMsg restore(Session inSession, long id, InputStream inStream)
                throws IOException {
            // The same table entry is passed here as in store, so reading and writing call
            // BytesCodec2 with matching arguments.
            String domainName = BytesCodec2.readString(inStream, strings[1]);
            String accountName = BytesCodec2.readString(inStream, strings[1]);
            return new DeleteAccountMsg(inSession, id, domainName, accountName);
        }

        // Masks the first character of strings shorter than two characters.
        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // A one-character input is XORed twice, with 38 here and then with 103 at index 0
                // in decodeChars.
                chars[0] ^= 38;
            }
            return chars;
        }

        // XORs every character with a five-entry cyclic key.
        private static String decodeChars(char[] array) {
            int n = 0;
            int length = array.length;
            while (length > n) {
                array[n] ^= (char) (n % 5) == 0 ? 103
                        : (char) (n % 5) == 1 ? 37 : (char) (n % 5) == 2
                                ? 71
                                : (char) (n % 5) == 3 ? 111 : 38;
                n++;
            }
            return new String(array).intern();
        }

        static {
            strings = new String[] {
                     decodeChars(prepareChars("")),
                     decodeChars(prepareChars("")) };
        }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteAccountMsg event);
    }
}
