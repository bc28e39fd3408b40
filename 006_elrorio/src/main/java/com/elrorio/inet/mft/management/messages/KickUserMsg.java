/*
 * Carries a domain name, an account name and a disable flag as a manager message with type code
 * 150. createOutgoing gets a fresh id from a GetIdRequest before building the message. The nested
 * Assembler writes the domain, then the account as strings, both with texts[0] as the second
 * argument, and then the flag through BooleanWrapper. restore reads the three fields back in the
 * same order. Handlers receive the message through accept and must implement the nested Handler
 * interface.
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
     * Domain and account are both required and both kept as given; the boolean is stored as a
     * primitive, so it has no null case.
     */
    private final String domainName;
    private final String accountName;
    private final boolean disableAccount;

    public static KickUserMsg createOutgoing(Session session, String domainName, String accountName, boolean disableAccount) {
        // The id comes from firing a GetIdRequest on the session; null names are still rejected by
        // the constructor afterwards.
        return new KickUserMsg(session, new GetIdRequest(session).fire().getId(), domainName, accountName, disableAccount);
    }

    public KickUserMsg(Session session, long id, String domainName, String accountName, boolean disableAccount) {
        super(session, id);

        // A null domain or account is caught here by Assert.notNull.
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(accountName);
        this.accountName = accountName;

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

    public String getName() { return texts[4]; }

    public String getParametersString() {
        // Joins texts[3], id, texts[1], domainName, texts[0], accountName, texts[2] and
        // disableAccount. For id 7, domain "d", account "a" and false, the result is
        // texts[3]+"7"+texts[1]+"d"+texts[0]+"a"+texts[2]+"false". The entries are used out of
        // index order, so texts must not be reordered on its own.
        return new StringBuffer().append(texts[3]).append(id).append(texts[1]).append(domainName).append(texts[0]).append(accountName).append(texts[2]).append(disableAccount).toString();
    }

    protected void accept(EventHandler handler) {
        ((KickUserMsg.Handler)handler).handle(this);
    }

    /**
     * Resolves a class by name and throws a NoClassDefFoundError, unchecked, whose cause is the
     * original ClassNotFoundException.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * XORs each char in place with one of five keys selected by index mod 5, and interns the
     * resulting string.
     */
    private static String decode(char[] cipherText) {
        int length = cipherText.length;
        char[] text = cipherText;

        for(int i = 0; (length = length) > i; ++i) {
            char[] chars = text;
            int index = i;
            char c = text[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 126;
            }

            chars[index] = (char)(c ^ key);
        }

        return (new String(text)).intern();
    }

    /**
     * A one-char string is first XORed with decode's default key; any other length is left
     * unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 126;
        }

        return chars;
    }

    // Throws any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    /**
     * Cache for Assembler.getMessageClass, null until the first lookup.
     */
    static Class kickUserMsgClass = null;
    /**
     * Five entries: index 4 is the name, and indexes 0 to 3 are the joining pieces of
     * getParametersString.
     */
    private static final String[] texts = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public static class Assembler implements ManagerMsgAssembler {
       /**
        * Index 0 is passed with every string read and write; index 1 is the class name resolved by
        * getMessageClass.
        */
       private static final String[] texts = new String[]{decode(toChars("")), decode(toChars(""))};

       public int getMessageType() {
          return 150;
       }

       public Class getMessageClass() {
          // Loads the class named by texts[1] on the first call, then returns the cached
          // KickUserMsg.kickUserMsgClass.
          return KickUserMsg.kickUserMsgClass == null?(KickUserMsg.kickUserMsgClass = KickUserMsg.loadClass(texts[1])):KickUserMsg.kickUserMsgClass;
       }

       public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          KickUserMsg kickUserMsg = (KickUserMsg)msg;
          // The domain goes before the account, and restore reads them in that order, so the two
          // methods must change together.
          BytesCodec2.writeString(kickUserMsg.getDomainName(), texts[0], stream);
          BytesCodec2.writeString(kickUserMsg.getAccountName(), texts[0], stream);
          // The flag is written last, after both strings, matching the last read in restore.
          BooleanWrapper.writeBoolean(kickUserMsg.getDisableAccount(), stream);
       }

       public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
          String domainName = BytesCodec2.readString(stream, texts[0]);
          String accountName = BytesCodec2.readString(stream, texts[0]);
          // A null string from readString would be rejected by the constructor's notNull checks.
          boolean disableAccount = BooleanWrapper.readBoolean(stream);
          return new KickUserMsg(session, id, domainName, accountName, disableAccount);
       }

       /**
        * XORs each char in place using this assembler's own five keys, chosen by index mod 5, and
        * returns the interned result.
        */
       private static String decode(char[] cipherText) {
          int length = cipherText.length;
          char[] text = cipherText;

          for(int i = 0; (length = length) > i; ++i) {
             char[] chars = text;
             int index = i;
             char c = text[i];
             int key;
             switch(i % 5) {
             case 0:
                key = 3;
                break;
             case 1:
                key = 101;
                break;
             case 2:
                key = 115;
                break;
             case 3:
                key = 39;
                break;
             default:
                key = 55;
             }

             chars[index] = (char)(c ^ key);
          }

          return (new String(text)).intern();
       }

       /**
        * Single-char strings get an extra XOR with decode's default key; any other length is
        * returned unchanged.
        */
       private static char[] toChars(String s) {
          char[] chars = s.toCharArray();
          if(chars.length == 1) {
             chars[0] ^= 55;
          }

          return chars;
       }
    }

    public interface Handler extends EventHandler {
       void handle(KickUserMsg msg);
    }
}
