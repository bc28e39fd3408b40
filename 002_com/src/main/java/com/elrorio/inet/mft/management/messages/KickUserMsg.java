/*
 * Defines a management message that asks for one account in a domain to be kicked, with a flag
 * that says whether to disable the account as well, together with its wire codec. createOutgoing
 * first gets a new message id from the session through a GetIdRequest and then builds the message.
 * The nested Assembler writes the domain, the account and the flag in that fixed order, and
 * restore reads them back in the same order to rebuild an incoming message. accept passes the
 * message to a KickUserMsg.Handler. The class reference returned by getMessageClass is cached in a
 * static field that the message and its Assembler share.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BooleanWrapper;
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

public class KickUserMsg extends ManagerMsg {

    /**
     * The constructor asserts that both names are non-null, so every instance carries real domain
     * and account strings.
     */
    private final String domainName;
    private final String accountName;
    private final boolean disableAccount;

    static Class kickUserMsgClass;
    /**
     * Display strings decoded once at class initialization. Index 4 is the message name. Indexes
     * 0, 3, 2 and 1 are the text that getParametersString puts before the id, domain, account and
     * flag.
     */
    private static final String[] encodedStrings = {decryptString(xorToChars("")), decryptString(xorToChars("")),
            decryptString(xorToChars("")), decryptString(xorToChars("")), decryptString(xorToChars(""))};

    public static KickUserMsg createOutgoing(Session session, String domainName, String accountName, boolean disableAccount) {
        // The id comes from firing a GetIdRequest on the same session, so each call issues that
        // request before the message exists.
        return new KickUserMsg(session, new GetIdRequest(session).fire().getId(), domainName, accountName, disableAccount);
    }

    public KickUserMsg(Session session, long id, String domainName, String accountName, boolean disableAccount) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
        // The flag is a primitive, so unlike the two names it needs no null check.
        this.disableAccount = disableAccount;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean getDisableAccount() {
        return disableAccount;
    }

    public String getName() {
        return encodedStrings[4];
    }

    public String getParametersString() {
        // The result reads as prefix, id, separator, domain, separator, account, separator, flag.
        // The table is indexed out of numeric order here, so reordering the table entries changes
        // this text.
        return new StringBuffer(encodedStrings[0]).append(id).append(encodedStrings[3]).append(domainName).append(encodedStrings[2]).append(accountName).append(encodedStrings[1]).append(disableAccount).toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement KickUserMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((KickUserMsg.Handler) handler).handle(this);
    }

    // Loads a class by name, turning a missing class into NoClassDefFoundError.
    static Class classForName(String className) {
        // initCause returns a Throwable, which this method cannot declare. The outer catch passes
        // that throwable through rethrow, so the NoClassDefFoundError reaches the caller unchanged
        // without a throws clause.
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 0x1a. An empty or longer input comes back
     * as its plain char array, which decryptString then transforms.
     */
    private static final char[] xorToChars(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x1a;
        }
        return data;
    }

    // Decodes an entry of the obfuscated string table.
    private static final String decryptString(char[] str) {
        // The key cycles every five positions: index 0 uses 31, 1 uses 52, 2 uses 45, 3 uses 28
        // and 4 uses 26. Index 7 uses 45 because 7 % 5 = 2.
        for (int i = 0; str.length > i; i++) {
            char c = str[i];
            int k;
            switch (i % 5) {
                case 0:
                    k = 31;
                    break;
                case 1:
                    k = 52;
                    break;
                case 2:
                    k = 45;
                    break;
                case 3:
                    k = 28;
                    break;
                default:
                    k = 26;
                    break;
            }
            // Overwrites the array in place. That is harmless here because xorToChars hands over a
            // fresh array from toCharArray.
            str[i] = (char) (c ^ k);
        }
        // intern makes equal decoded strings share a single instance.
        return new String(str).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any throwable, checked or not, is thrown as it
        // is. The RuntimeException return type only lets callers write throw rethrow(x).
        throw (T) thrown;
    }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        /**
         * Index 0 is the second argument of every BytesCodec2 string call, so store and restore
         * must keep using the same entry. Index 1 is the class name that getMessageClass loads.
         */
        private static final String[] encodedStrings = {decryptString(xorToChars("")),
                decryptString(xorToChars(""))};

        public Assembler()
        {
        }

        public int getMessageType()
        {
            // A fixed constant that the assembler reports as its message type.
            return 150;
        }

        public Class getMessageClass()
        {
            // The first call loads the class by name from encodedStrings[1] and stores it in the
            // outer static field. Later calls return the cached reference.
            return KickUserMsg.kickUserMsgClass == null
                ? (KickUserMsg.kickUserMsgClass = KickUserMsg.classForName(encodedStrings[1]))
                : KickUserMsg.kickUserMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out)
            throws IOException
        {
            // Passing any other message type fails here with ClassCastException.
            KickUserMsg kickMsg = (KickUserMsg)msg;
            BytesCodec2.writeString(kickMsg.getDomainName(), encodedStrings[0], out);
            BytesCodec2.writeString(kickMsg.getAccountName(), encodedStrings[0], out);
            // The flag is written last, after both strings. restore must read the fields in
            // exactly this order.
            BooleanWrapper.writeFlag(kickMsg.getDisableAccount(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
            throws IOException
        {
            // Reads the fields in the same order that store wrote them: domain, account, then
            // flag.
            String domainName = BytesCodec2.readString(in, encodedStrings[0]);
            String accountName = BytesCodec2.readString(in, encodedStrings[0]);
            boolean disableAccount = BooleanWrapper.readFlag(in);
            // The constructor checks again that both decoded names are non-null.
            return new KickUserMsg(session, id, domainName, accountName, disableAccount);
        }

        /**
         * Has the same shape as the outer helper but uses mask 90, so this class's table is
         * decoded separately from the outer one.
         */
        private static final char[] xorToChars(String s)
        {
            char data[] = s.toCharArray();
            if (data.length != 1);
            else
                data[0] ^= 90;
            return data;
        }

        // Decodes an entry of the obfuscated string table.
        private static final String decryptString(char str[])
        {
            // Uses its own five-key cycle of 122, 41, 49, 77 and 90. For example, index 5 reuses
            // the key for index 0.
            for (int i = 0; str.length > i; i++)
            {
                char c = str[i];
                int k;
                switch (i % 5)
                {
                case 0: // '\0'
                    k = 122;
                    break;

                case 1: // '\001'
                    k = 41;
                    break;

                case 2: // '\002'
                    k = 49;
                    break;

                case 3: // '\003'
                    k = 77;
                    break;

                default:
                    k = 90;
                    break;
                }
                str[i] = (char)(c ^ k);
            }

            return (new String(str)).intern();
        }
    }

    /**
     * Receivers implement this to get kick requests. accept casts to this type.
     */
    public interface Handler extends EventHandler {
        void handle(KickUserMsg event);
    }
}
