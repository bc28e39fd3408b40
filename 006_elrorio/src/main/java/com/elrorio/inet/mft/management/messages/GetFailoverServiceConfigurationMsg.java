/*
 * Defines a management request that consists solely of its id, with an Assembler that writes and
 * reads it and a Handler that consumes it. A sender calls createOutgoing, which fires a
 * GetIdRequest on the session to get a new id; a receiver's Assembler.restore builds the message
 * from an id it is given. The message class object is found by name on first use and cached in a
 * static field of the outer class that Assembler fills. Both the outer class and Assembler compute
 * two fixed strings at class initialisation using their own XOR key tables.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetFailoverServiceConfigurationMsg extends ManagerMsg {
    /**
     * Null until Assembler.getMessageClass runs for the first time, then it holds the loaded
     * class.
     */
    static Class cachedClass;
    /**
     * getName reads index 0, and getParametersString puts index 1 before the id; both are computed
     * once at class initialisation.
     */
    private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public static GetFailoverServiceConfigurationMsg createOutgoing(Session session) {
        // A fresh id is fetched by firing a GetIdRequest on the session each time this is called.
        return new GetFailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetFailoverServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The id is appended in decimal after the fixed prefix, so id 3 gives the prefix followed
        // by "3".
        return strings[1] + id;
    }

    /**
     * The handler must implement GetFailoverServiceConfigurationMsg.Handler; any other type makes
     * the cast throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetFailoverServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            // Class.forName loads and initialises the named class.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrows as NoClassDefFoundError with the ClassNotFoundException attached as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Applies the single-character mask before the cyclic XOR decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only one-character arrays are masked here, with the same value as the slot-4 key; such a
        // character is then XORed with 77 at index 0, so the result differs from the input.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 84);
        }
        return chars;
    }

    // Decodes the characters with a five-byte repeating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // XORs the array in place, picking the key by i % 5; index 5 wraps back to slot 0 and uses
        // 77 again.
        for (int i = 0; length > i; ++i) {
            byte key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 84;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal results are one shared instance.
        return (new String(chars)).intern();
    }

    /**
     * Handles type code 26; the message has no body, so the id given to restore is all it needs.
     */
    public static class Assembler implements ManagerMsgAssembler {
       /**
        * Index 0 is the message for Assert.areEqual and index 1 is the class name loaded by
        * getMessageClass.
        */
       private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

       public int getMessageType() {
          return 26;
       }

       public Class getMessageClass() {
          // The first call resolves the class named by strings[1] and stores it in the outer
          // class's cachedClass; later calls skip loading.
          return GetFailoverServiceConfigurationMsg.cachedClass == null?(GetFailoverServiceConfigurationMsg.cachedClass = GetFailoverServiceConfigurationMsg.loadClass(strings[1])):GetFailoverServiceConfigurationMsg.cachedClass;
       }

       public void store(ManagerMsg msg, OutputStream out) throws IOException {
          // Verifies the exact runtime class of msg and writes nothing, which is why restore reads
          // nothing.
          Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[0]);
       }

       public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
          // No fields follow the id, so the stream is not read.
          return new GetFailoverServiceConfigurationMsg(session, id);
       }

       // Applies the single-character mask before the cyclic XOR decoding.
       private static char[] toXorChars(String value) {
          char[] chars = value.toCharArray();
          // A one-character value here is XORed with 76 and then with 96 at index 0.
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 76);
          }

          return chars;
       }

       // Decodes the characters with a five-byte repeating XOR key.
       private static String xorDecode(char[] chars) {
          int length = chars.length;

          // Uses its own five keys in the same cycle as the outer class; slot 3 uses 36 and slot 4
          // the default 76.
          for(int i = 0; length > i; ++i) {
             int slot = i % 5;
             byte key;
             switch(slot) {
             case 0:
                key = 96;
                break;
             case 1:
                key = 126;
                break;
             case 2:
                key = 118;
                break;
             case 3:
                key = 36;
                break;
             default:
                key = 76;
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
       void handle(GetFailoverServiceConfigurationMsg msg);
    }
}
