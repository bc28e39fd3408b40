/*
 * Carries a request for the keystore with no payload beyond the message id kept by ManagerMsg.
 * createOutgoing gets a fresh id from the session through GetIdRequest and builds the message,
 * while the public constructor takes an id directly for messages rebuilt by the Assembler. The
 * nested Assembler maps the class to wire type 13, writes no body bytes and restores from just the
 * session and id. accept dispatches to a GetKeystoreMsg.Handler, and the name and parameter text
 * come from static string arrays filled at class initialisation.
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

public class GetKeystoreMsg extends ManagerMsg {
    /**
     * Shared with Assembler.getMessageClass, which fills it lazily on first call and returns the
     * cached Class afterwards.
     */
    static Class messageClass;

    public static GetKeystoreMsg createOutgoing(Session session) {
        // The id comes from the session before construction, so every outgoing message carries an
        // id issued by GetIdRequest.
        long msgId = new GetIdRequest(session).fire().getId();
        return new GetKeystoreMsg(session, msgId);
    }

    public GetKeystoreMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        // The inherited id is the only parameter, appended to a fixed prefix string.
        return encodedStrings[1] + id;
    }

    /**
     * The cast is unchecked, so a handler that does not implement GetKeystoreMsg.Handler raises
     * ClassCastException here.
     */
    protected void accept(EventHandler eventhandler)
    {
      ((GetKeystoreMsg.Handler)eventhandler).handle(this);
    }

    static Class loadClass(String s) {
        // A missing class becomes NoClassDefFoundError; because initCause returns Throwable, the
        // outer catch routes it through rethrow so the method needs no throws clause.
        try { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError().initCause(ex);}}
        catch (Throwable t) {throw rethrow(t);}
    }

    /**
     * Built once during class initialisation; getName reads index 0 and getParametersString index
     * 1.
     */
    private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString runs.
        if (chars.length == 1)
            chars[0] ^= 0x0C;
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char xor = 0x0C;
            // The key cycles by position modulo 5, and remainder 4 keeps the default 0x0C; XOR is
            // its own inverse, so running the same pass twice gives back the input.
            switch(i % 5) {
                case 0 : xor = 0x72; break;
                case 1 : xor = 0x21; break;
                case 2 : xor = 0x0A; break;
                case 3 : xor = 0x60; break;
                default: break;
            }
            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, leaves this method
        // unchanged; the RuntimeException return type only lets callers write throw rethrow(t).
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
        return 13;
      }

      public Class getMessageClass()
      {
        if (GetKeystoreMsg.messageClass == null)
        {
          // Loads by the name at index 1 and stores the result in the outer class's static field.
          GetKeystoreMsg.messageClass = GetKeystoreMsg.loadClass(encodedStrings[1]);
        }
        return GetKeystoreMsg.messageClass;
      }

      public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
      {
        // Nothing is written to the stream: store only asserts that the message's runtime class
        // equals the loaded class, with encodedStrings[0] as the assertion text.
        Assert.areEqual(getMessageClass(), managermsg.getClass(), encodedStrings[0]);
      }

      public ManagerMsg restore(Session session, long id, InputStream inputstream)
        throws IOException
      {
        // Reads no bytes, matching the empty body that store produces.
        return new GetKeystoreMsg(session, id);
      }

      private static char[] toXorChars(String s)
      {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
        {
          ac[0] = (char) (0x7c ^ ac[0]);
        }
        return ac;
      }

      // Decodes the XOR-obfuscated string constants.
      private static String decodeString(char ac[])
      {
        for (int i = 0, j = ac.length; i < j; i++)
        {
          char c = '\u007C';
          // Same modulo-5 scheme as the outer class but with its own keys, so the Assembler's
          // array is decoded independently of the outer one.
          switch (i % 5)
          {
          case 0:
            c = '\t';
            break;
          case 1:
            c = '\u004F';
            break;
          case 2:
            c = '2';
            break;
          case 3:
            c = 'x';
            break;
          case 4:
            c = '|';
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
        void handle(GetKeystoreMsg event);
    }
}
