/*
 * A management request that names a domain, plus an Assembler that writes and reads that name and
 * a Handler that receives it. createOutgoing takes a new id from a GetIdRequest fired on the
 * session and pairs it with the caller's domain name; Assembler.restore reads the name from the
 * stream and pairs it with the id it is handed. Unlike the id-only messages, store actually writes
 * a body, one string through BytesCodec2, and restore reads it back in the same form. The message
 * class is looked up by name once and cached in a static field the Assembler fills.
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

public class GetGroupsMsg extends ManagerMsg {
    /**
     * Set once in the constructor after the notNull check and written as the message body by
     * Assembler.store.
     */
    private final String domainName;
    /**
     * Holds the class object once Assembler.getMessageClass has loaded it; null before that.
     */
    static Class cachedClass;
    /**
     * Index 0 backs getName and index 1 is the prefix used by getParametersString; both are
     * computed at class initialisation.
     */
    private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public static GetGroupsMsg createOutgoing(Session session, String domainName) {
        // The domain name is passed through unchanged; the id costs one GetIdRequest fired on the
        // session.
        return new GetGroupsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public GetGroupsMsg(Session session, long id, String domainName) {
        super(session, id);
        // Checked here so both createOutgoing and restore go through the same Assert.notNull test
        // before the field is set.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Only the id is appended to the fixed prefix; the domain name is not part of this string.
        return strings[1] + id;
    }

    /**
     * The handler must implement GetGroupsMsg.Handler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetGroupsMsg.Handler) eventHandler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            // Class.forName loads and initialises the class it is given.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException becomes the cause of an unchecked NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Applies the single-character mask before the cyclic XOR decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only one-character arrays are masked here, with the same value as the slot-4 key; such a
        // character is then XORed with 41 at index 0.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 6);
        }
        return chars;
    }

    // Decodes the characters with a five-byte repeating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // XOR in place with the key for slot i % 5, so index 9 is slot 4 and uses 6.
        for (int i = 0; length > i; ++i) {
            byte key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 6;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Intern makes equal results share one instance.
        return (new String(chars)).intern();
    }

    /**
     * Handles type code 50; the body is the domain name written by store and read back by restore.
     */
    public static class Assembler implements ManagerMsgAssembler {
       /**
        * Index 0 is the class name for getMessageClass, and index 1 is the second argument of both
        * BytesCodec2 calls.
        */
       private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

       public int getMessageType() {
          return 50;
       }

       public Class getMessageClass() {
          // Loads the class named by strings[0] on the first call and caches it in
          // GetGroupsMsg.cachedClass.
          return GetGroupsMsg.cachedClass == null?(GetGroupsMsg.cachedClass = GetGroupsMsg.loadClass(strings[0])):GetGroupsMsg.cachedClass;
       }

       public void store(ManagerMsg mgrMsg, OutputStream out) throws IOException {
          // No class check is made; a message of another type fails here with ClassCastException.
          GetGroupsMsg msg = (GetGroupsMsg)mgrMsg;
          // store and restore pass the same strings[1] to BytesCodec2, so the write and the read
          // stay paired.
          BytesCodec2.writeString(msg.getDomainName(), strings[1], out);
       }

       public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
          // Reads the one string that store wrote; the resulting name then goes through the
          // constructor's notNull check.
          String domainName = BytesCodec2.readString(in, strings[1]);
          return new GetGroupsMsg(session, id, domainName);
       }

       // Applies the single-character mask before the cyclic XOR decoding.
       private static char[] toXorChars(String value) {
          char[] chars = value.toCharArray();
          // A one-character value is XORed with 79 here and then with 66 at index 0.
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 79);
          }

          return chars;
       }

       // Decodes the characters with a five-byte repeating XOR key.
       private static String xorDecode(char[] chars) {
          int length = chars.length;

          // Five-slot cycle like the outer class, but slots 3 and 4 both use 79, so indexes 3 and
          // 4 of any value get the same key.
          for(int i = 0; length > i; ++i) {
             int slot = i % 5;
             byte key;
             switch(slot) {
             case 0:
                key = 66;
                break;
             case 1:
                key = 123;
                break;
             case 2:
                key = 12;
                break;
             case 3:
                key = 79;
                break;
             default:
                key = 79;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Receivers of this message implement this interface; accept casts any handler it is given to
     * it.
     */
    public interface Handler extends EventHandler {
       void handle(GetGroupsMsg msg);
    }
}
