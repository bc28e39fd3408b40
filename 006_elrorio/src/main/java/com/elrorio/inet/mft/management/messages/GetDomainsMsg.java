/*
 * A request message for the management session that carries nothing but its id, plus the Assembler
 * that moves it to and from a stream and the Handler that receives it. Outgoing instances get a
 * fresh id from a GetIdRequest fired on the session, while incoming ones are rebuilt by
 * Assembler.restore from the id it is handed. The message class object is resolved by name once
 * and kept in a static field shared by the outer class and Assembler. Each of the two classes
 * builds its fixed strings at class initialisation through its own toXorChars and xorDecode pair.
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

public class GetDomainsMsg extends ManagerMsg {
    /**
     * Filled lazily by Assembler.getMessageClass and null until its first call.
     */
    static Class cachedClass;
    /**
     * Index 0 is returned by getName and index 1 is the prefix of getParametersString; both are
     * computed once when the class is initialised.
     */
    private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public static GetDomainsMsg createOutgoing(Session session) {
        // Every call fires a new GetIdRequest on the same session before the message is built, so
        // each outgoing message gets its own id.
        return new GetDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetDomainsMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Concatenation appends the numeric id to the fixed prefix, so id 7 yields the prefix
        // followed by "7".
        return strings[1] + id;
    }

    /**
     * Double dispatch: the handler must implement GetDomainsMsg.Handler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetDomainsMsg.Handler) eventHandler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            // Class.forName also initialises the named class on first load.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as an unchecked Error rather than a checked exception, with
            // the ClassNotFoundException kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Applies the single-character mask before the cyclic XOR decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character array gets this extra mask; index 0 of xorDecode also uses 44, so
        // the two cancel and a one-character value comes back unchanged, while longer values get
        // only the cyclic key.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 44);
        }
        return chars;
    }

    // Decodes the characters with a five-byte repeating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // Works in place on the given array; the slot i % 5 repeats every five characters, so
        // index 7 uses case 2, key 78.
        for (int i = 0; length > i; ++i) {
            byte key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 44;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return (new String(chars)).intern();
    }

    /**
     * Handles type code 30; the message has no body, so only the id given to restore carries
     * information.
     */
    public static class Assembler implements ManagerMsgAssembler {
       /**
        * Index 0 is the message handed to Assert.areEqual in store, and index 1 is the class name
        * loaded by getMessageClass.
        */
       private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

       public int getMessageType() {
          return 30;
       }

       public Class getMessageClass() {
          // The first call loads the class named by strings[1] into the outer class's cachedClass;
          // later calls return that cached object.
          return GetDomainsMsg.cachedClass == null?(GetDomainsMsg.cachedClass = GetDomainsMsg.loadClass(strings[1])):GetDomainsMsg.cachedClass;
       }

       public void store(ManagerMsg msg, OutputStream out) throws IOException {
          // Only compares the runtime class of msg with the message class; nothing is written to
          // out, matching restore, which reads nothing from in.
          Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[0]);
       }

       public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
          return new GetDomainsMsg(session, id);
       }

       // Applies the single-character mask before the cyclic XOR decoding.
       private static char[] toXorChars(String value) {
          char[] chars = value.toCharArray();
          // A one-character value is XORed with 109 here and then with 38 at index 0, so unlike in
          // the outer class the two masks do not cancel.
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 109);
          }

          return chars;
       }

       // Decodes the characters with a five-byte repeating XOR key.
       private static String xorDecode(char[] chars) {
          int length = chars.length;

          // Same in-place cyclic scheme as the outer class but with its own five keys, so the
          // nested and outer versions are not interchangeable.
          for(int i = 0; length > i; ++i) {
             int slot = i % 5;
             byte key;
             switch(slot) {
             case 0:
                key = 38;
                break;
             case 1:
                key = 52;
                break;
             case 2:
                key = 8;
                break;
             case 3:
                key = 13;
                break;
             default:
                key = 109;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Implemented by receivers of this message; accept casts whatever handler it is given to this
     * type.
     */
    public interface Handler extends EventHandler {
       void handle(GetDomainsMsg msg);
    }
}
