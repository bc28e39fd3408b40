/*
 * Pairs a domain name with an Account and supplies the Assembler that writes both to a stream in a
 * fixed order. Senders use createOutgoing, which gets a new id by firing a GetIdRequest on the
 * session before building the message. Receivers get the session and id from whoever calls
 * restore. On the stream the domain name comes first, as a BytesCodec2 string, followed by the
 * account written by XmlObjectAssembler, and restore reads them back in that same order.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.vfs.Account;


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

/**
 * Manager message requesting that an account be stored in a domain.
 */
public class StoreAccountMsg extends ManagerMsg {

    //region Fields
    private final String domainName;
    /**
     * Set once in the constructor after a null check, so every reader sees a non-null account.
     */
    private final Account account;
    //endregion

    //region Constructors
    public StoreAccountMsg(Session session, long id, String domainName,
                           Account account) {
        super(session, id);
        // The two arguments are checked one at a time, so a null account is reported only after
        // domainName has passed and been assigned.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(account);
        this.account = account;
    }
    //endregion

    //region Properties
    public String getDomainName() {
        return domainName;
    }

    public Account getAccount() {
        return account;
    }
    //endregion

    //region Overridden methods
    public String getName() {
        // The name is the first entry of this class's static table.
        return strings[0];
    }

    public String getParametersString() {
        // The id is appended to the second table entry; for id 12 the result is that entry
        // followed by "12".
        return strings[1] + id;
    }

    /**
     * A handler that does not implement StoreAccountMsg.Handler fails this cast with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StoreAccountMsg.Handler) handler).handle(this);
    }
    //endregion

    //region Static methods
    public static StoreAccountMsg createOutgoing(Session session,
                                                 String domainName, Account account) {
        // The id request runs first; the constructor's null checks run only after an id has been
        // obtained.
        return new StoreAccountMsg(session, new GetIdRequest(session).fire().getId(),
                domainName, account);
    }

    static Class classForName(String className) {
        try {
            // The checked exception is rethrown as NoClassDefFoundError with its cause, so the
            // lookup in getMessageClass needs no throws clause.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String str) {
        // Only a one-character input changes, XORed with decode's index-4 key before decode
        // applies the index-0 key.
        char[] data = str.toCharArray();
        if(data.length == 1) data[0] = (char) (data[0] ^ 0x11);
        return data;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(char[] data) {
        // Five keys are applied in turn by index modulo 5; the array is changed in place and the
        // String is interned.
        for(int i = 0, len = data.length; i < len; i++) {
            data[i] = (char) (data[i] ^ (
                    i % 5 == 0 ? 0x41 :
                            i % 5 == 1 ? 0x23 :
                                    i % 5 == 2 ? 0x34 :
                                            i % 5 == 3 ? 0x7c :
                                                    0x11));
        }
        return new String(data).intern();
    }
    //endregion

    //region Static fields
    static Class storeAccountMsgClass;
    //endregion

    //region Static initializations
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };
    //endregion

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 42;
        }

        public Class getMessageClass() {
            // Looks the class up by the first entry of the Assembler's table on the first call,
            // then returns the cached static value.
            return StoreAccountMsg.storeAccountMsgClass == null ?
                    StoreAccountMsg.storeAccountMsgClass = StoreAccountMsg.classForName(strings[0]) :
                    StoreAccountMsg.storeAccountMsgClass;
        }

        public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
            StoreAccountMsg storeAccountMsg = (StoreAccountMsg) message;
            // The domain name must be written before the account because restore reads in that
            // order; swapping either side would misread the stream.
            BytesCodec2.writeString(storeAccountMsg.getDomainName(), strings[1],
                    outputStream);
            // The account follows the name directly, with no length or separator written by this
            // method.
            XmlObjectAssembler.store(storeAccountMsg.getAccount(), outputStream);
        }

        public ManagerMsg restore(Session session, long id,
                                  InputStream inputStream) throws IOException {
            // Reads the name with the same second table entry store used, which keeps the two
            // string codec calls in step.
            String domainName = BytesCodec2.readString(inputStream, strings[1]);
            // Reads the object that follows the name; anything other than an Account makes the
            // cast throw ClassCastException.
            Account account = (Account) XmlObjectAssembler.restore(inputStream);
            return new StoreAccountMsg(session, id, domainName, account);
        }

        private static char[] toChars(String str) {
            char[] data = str.toCharArray();
            if(data.length == 1) data[0] = (char) (data[0] ^ 0x26);
            return data;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decode(char[] data) {
            for(int i = 0, len = data.length; i < len; i++) {
                // Uses the same five-key cycle as the outer decode, with this Assembler's own
                // keys.
                data[i] = (char) (data[i] ^ (
                        i % 5 == 0 ? 0x18 :
                                i % 5 == 1 ? 0x3d :
                                        i % 5 == 2 ? 0x21 :
                                                i % 5 == 3 ? 0x27 :
                                                        0x26));
            }
            return new String(data).intern();
        }
        private static final String[] strings = {
                decode(toChars("")),
                decode(toChars(""))
        };
    }

    public interface Handler extends EventHandler {
        void handle(StoreAccountMsg event);
    }
}
