/*
 * Asks for log lines of a named domain and carries a non-null domainName and a non-negative line
 * count alongside the ManagerMsg id. createOutgoing fetches an id through GetIdRequest, and the
 * constructor asserts both fields before storing them. The nested Assembler, wire type 70, writes
 * the domain string and then the count as an unsigned int, and restore reads them back in that
 * same order before calling the constructor, so incoming values pass the same checks. accept hands
 * the message to a GetLogMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;


import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetLogMsg extends ManagerMsg {
    /**
     * Never null: the constructor asserts it before assignment.
     */
    private final String domainName;
    /**
     * Asserted to be zero or more in the constructor, with encodedStrings[3] as the assertion
     * message.
     */
    private final int lines;
    static Class messageClass;

    public static GetLogMsg createOutgoing(Session session, String domainName, int lines) {
        // Each outgoing request gets its id from the session before the fields are checked.
        long msgId = new GetIdRequest(session).fire().getId();
        return new GetLogMsg(session, msgId, domainName, lines);
    }

    public GetLogMsg(Session session, long id, String domainName, int lines) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // The int is widened to long for the comparison, so zero passes and any negative count is
        // rejected by the assertion.
        Assert.greaterOrEqual(lines, 0L, encodedStrings[3]);
        this.lines = lines;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getLines() {
        return lines;
    }

    public String getName() {
        return encodedStrings[4];
    }

    public String getParametersString() {
        // Joins id, domain and line count with separator strings taken from indices 2, 0 and 1 of
        // the outer array.
        return encodedStrings[2] + id + encodedStrings[0] + domainName + encodedStrings[1] + lines;
    }
  
    /**
     * Unchecked cast; a handler not implementing GetLogMsg.Handler fails with ClassCastException.
     */
    protected void accept(EventHandler eventhandler)
    {
      ((GetLogMsg.Handler)eventhandler).handle(this);
    }

    static Class loadClass(String s) {
        // A missing class becomes NoClassDefFoundError, rethrown undeclared through rethrow
        // because initCause returns a plain Throwable.
        try { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError().initCause(ex);}}
        catch (Throwable t) {throw rethrow(t);}
    }

    /**
     * Five strings decoded at class initialisation: separators at 0 to 2, the assertion text at 3
     * and the name at 4.
     */
    private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6C;
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char xor = 0x6C;
            // Key picked by position modulo 5, with remainder 4 keeping the default 0x6C; the pass
            // is its own inverse.
            switch(i % 5) {
                case 0 : xor = 0x7D; break;
                case 1 : xor = 0x57; break;
                case 2 : xor = 0x25; break;
                case 3 : xor = 0x5C; break;
                default: break;
            }
            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns the cast into nothing, so checked exceptions escape without a throws
        // clause.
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
        return 70;
      }

      public Class getMessageClass()
      {
        if (GetLogMsg.messageClass == null)
        {
          // Loads the class named by index 1 and caches it in the outer static field for later
          // calls.
          GetLogMsg.messageClass = GetLogMsg.loadClass(encodedStrings[1]);
        }
        return GetLogMsg.messageClass;
      }

      public void store(ManagerMsg managermsg, OutputStream outputstream)
        throws IOException
      {
        GetLogMsg getlogmsg = (GetLogMsg)managermsg;
        // Field order here defines the wire layout: domain string first, then the count, and
        // restore must read them in this same order.
        BytesCodec2.writeString(getlogmsg.getDomainName(), encodedStrings[0], outputstream);
        // The count is widened to long for the unsigned encoder; the constructor already kept it
        // non-negative.
        UnsignedInt.writeUInt((long) getlogmsg.getLines(), outputstream);
      }

       public ManagerMsg restore(Session session, long id, InputStream inputstream)
        throws IOException
      {
        String domainName = BytesCodec2.readString(inputstream, encodedStrings[0]);
        // The unsigned value is narrowed to int, so a stored 4294967295 becomes -1 and is then
        // rejected by the constructor's non-negative check.
        int lines = (int)UnsignedInt.readUInt(inputstream);
        return new GetLogMsg(session, id, domainName, lines);
      }

      private static char[] toXorChars(String s)
      {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
        {
          ac[0] = (char) (0x1e ^ ac[0]);
        }
        return ac;
      }

      // Decodes the XOR-obfuscated string constants.
      private static String decodeString(char ac[])
      {
        for (int i = 0, j = ac.length; i < j; i++)
        {
          char c = '\u001E';
          // Keys differ from the outer class, so the Assembler's two strings are decoded by their
          // own pass.
          switch (i % 5)
          {
          case 0:
            c = '\t';
            break;
          case 1:
            c = 'X';
            break;
          case 2:
            c = 'E';
            break;
          case 3:
            c = 'Z';
            break;
          case 4:
            c = '\u001E';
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
        void handle(GetLogMsg event);
    }
}
