/*
 * A body-less management request identified only by its id, paired with a nested Assembler that
 * serialises it and a Handler interface that receives it. createOutgoing takes a new id from a
 * GetIdRequest fired on the session, whereas Assembler.restore reuses an id supplied by its
 * caller. Assembler.getMessageClass loads the message class by name on first use and caches it in
 * a static field of the outer class. The outer class and Assembler each prepare two fixed strings
 * at class initialisation with their own XOR routines, keyed differently.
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

public class GetEmailServiceConfigurationMsg extends ManagerMsg {
    /**
     * Written only by Assembler.getMessageClass; stays null until that method first runs.
     */
    static Class cachedClass;
    /**
     * getName returns index 0 and getParametersString prefixes index 1 to the id; both are built
     * once during class initialisation.
     */
    private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public static GetEmailServiceConfigurationMsg createOutgoing(Session session) {
        // A GetIdRequest is fired on the session for every outgoing message, so each call costs
        // one id request.
        return new GetEmailServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetEmailServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The long id is appended in decimal after the fixed prefix, for example id 42 adds "42".
        return strings[1] + id;
    }

    /**
     * Dispatches back to the handler, which must implement GetEmailServiceConfigurationMsg.Handler
     * or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetEmailServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            // Class.forName initialises the class as it loads it.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Converts the checked ClassNotFoundException into an Error while keeping it as the
            // cause, so callers of getMessageClass need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Applies the single-character mask before the cyclic XOR decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // The extra mask uses the same value as the slot-4 key and touches only one-character
        // arrays; such a character ends up XORed with 118 and then 11 at index 0.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 118);
        }
        return chars;
    }

    // Decodes the characters with a five-byte repeating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // Each character is XORed in place with the key for its slot i % 5, so index 12 falls in
        // slot 2 and uses 64.
        for (int i = 0; length > i; ++i) {
            byte key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 118;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Intern returns the canonical instance, so identical results share storage.
        return (new String(chars)).intern();
    }

    /**
     * Handles type code 23; store writes no body, so restore needs nothing from the stream.
     */
    public static class Assembler implements ManagerMsgAssembler {
       /**
        * Unlike in some sibling assemblers, index 0 here is the class name for getMessageClass and
        * index 1 is the message passed to Assert.areEqual.
        */
       private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

       public int getMessageType() {
          return 23;
       }

       public Class getMessageClass() {
          // Loads the class named by strings[0] on the first call and keeps it in the outer
          // class's cachedClass for all later calls.
          return GetEmailServiceConfigurationMsg.cachedClass == null?(GetEmailServiceConfigurationMsg.cachedClass = GetEmailServiceConfigurationMsg.loadClass(strings[0])):GetEmailServiceConfigurationMsg.cachedClass;
       }

       public void store(ManagerMsg msg, OutputStream out) throws IOException {
          // A type check only; the output stream receives no bytes.
          Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[1]);
       }

       public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
          // The stream is ignored because nothing follows the id for this message.
          return new GetEmailServiceConfigurationMsg(session, id);
       }

       // Applies the single-character mask before the cyclic XOR decoding.
       private static char[] toXorChars(String value) {
          char[] chars = value.toCharArray();
          // With a mask of 49 here and 126 at index 0, a one-character value is XORed twice with
          // different values, so it changes.
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 49);
          }

          return chars;
       }

       // Decodes the characters with a five-byte repeating XOR key.
       private static String xorDecode(char[] chars) {
          int length = chars.length;

          // Same five-slot cycle as the outer class but with separate keys; slot 4 falls back to
          // the default branch and uses 49.
          for(int i = 0; length > i; ++i) {
             int slot = i % 5;
             byte key;
             switch(slot) {
             case 0:
                key = 126;
                break;
             case 1:
                key = 69;
                break;
             case 2:
                key = 83;
                break;
             case 3:
                key = 90;
                break;
             default:
                key = 49;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Receivers of this message implement this; accept casts any handler it is given to it.
     */
    public interface Handler extends EventHandler {
       void handle(GetEmailServiceConfigurationMsg msg);
    }
}
