/*
 * Represents a license request that holds no fields of its own, only the session and id passed to
 * ManagerMsg. Senders call createOutgoing, which obtains an id through GetIdRequest before
 * building the message; receivers get instances from Assembler.restore. The Assembler reports wire
 * type 16, asserts the message class on store without writing any bytes and reads none on restore.
 * Handlers receive the message through accept, which requires a GetLicenseMsg.Handler.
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

public class GetLicenseMsg extends ManagerMsg {
    /**
     * Filled on demand by Assembler.getMessageClass and reused on later calls.
     */
    static Class messageClass;

    public static GetLicenseMsg createOutgoing(Session session) {
        // A new id is requested from the session for every outgoing message; incoming ones get
        // their id from the Assembler instead.
        long msgId = new GetIdRequest(session).fire().getId();
        return new GetLicenseMsg(session, msgId);
    }

    public GetLicenseMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        // The id is the whole parameter list, joined to a fixed prefix.
        return encodedStrings[1] + id;
    }

    /**
     * Unchecked cast: a handler of another type fails with ClassCastException.
     */
    protected void accept(EventHandler eventhandler)
    {
      ((GetLicenseMsg.Handler)eventhandler).handle(this);
    }

    static Class loadClass(String s) {
        // ClassNotFoundException is turned into NoClassDefFoundError, and the outer catch hands
        // every Throwable to rethrow so nothing has to be declared.
        try { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError().initCause(ex);}}
        catch (Throwable t) {throw rethrow(t);}
    }

    /**
     * Decoded once when the class initialises; index 0 serves getName and index 1
     * getParametersString.
     */
    private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // An extra XOR applies only when the input has exactly one character.
        if (chars.length == 1)
            chars[0] ^= 0x66;
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char xor = 0x66;
            // Key chosen by position modulo 5; remainder 4 falls through to the default 0x66. For
            // a seven-character input, positions 0 to 6 use keys 0x4D, 0x38, 0x49, 0x3B, 0x66,
            // 0x4D, 0x38.
            switch(i % 5) {
                case 0 : xor = 0x4D; break;
                case 1 : xor = 0x38; break;
                case 2 : xor = 0x49; break;
                case 3 : xor = 0x3B; break;
                default: break;
            }
            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes this cast a no-op, so the original throwable propagates as is.
        throw (T) thrown;
    }

    public static class Assembler implements ManagerMsgAssembler
    {
      private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
      };

      public int getMessageType()
      {
        return 16;
      }

      public Class getMessageClass()
      {
        if (GetLicenseMsg.messageClass == null)
        {
          // The class name is index 1 of the Assembler's own array.
          GetLicenseMsg.messageClass = GetLicenseMsg.loadClass(encodedStrings[1]);
        }
        return GetLicenseMsg.messageClass;
      }

      public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
      {
        // The message body is empty; store only asserts the runtime class against the loaded one
        // and leaves the stream untouched.
        Assert.areEqual(getMessageClass(), managermsg.getClass(), encodedStrings[0]);
      }

      public ManagerMsg restore(Session session, long id, InputStream inputstream)
        throws IOException
      {
        // No bytes are read, matching store.
        return new GetLicenseMsg(session, id);
      }

      private static char[] toXorChars(String s)
      {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
        {
          ac[0] = (char) (0x5f ^ ac[0]);
        }
        return ac;
      }

      // Decodes the XOR-obfuscated string constants.
      private static String decodeString(char ac[])
      {
        for (int i = 0, j = ac.length; i < j; i++)
        {
          char c = '_';
          // Separate keys from the outer class, so each string array is decoded by its own pass.
          switch (i % 5)
          {
          case 0:
            c = '!';
            break;
          case 1:
            c = '9';
            break;
          case 2:
            c = '%';
            break;
          case 3:
            c = 'A';
            break;
          case 4:
            c = '_';
            break;
          default:
            break;
          }

          ac[i] = (char) (ac[i] ^ c);

        }
        return (new String(ac)).intern();
      }
    }

    public interface Handler extends EventHandler {
        void handle(GetLicenseMsg event);
    }
}
