/*
 * Carries a request that names a domain and a monitor within it, and converts it to and from a
 * stream. Outgoing messages come from createOutgoing, which first asks the session for a fresh id
 * through GetIdRequest and then builds the message. Incoming messages are rebuilt by the nested
 * Assembler's restore, which uses the id and stream the caller supplies. The Assembler writes the
 * domain name and then the monitor name, and restore reads them back in that same order, so the
 * two must change together. Delivery goes through accept, which hands the message to the nested
 * Handler.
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

public class DeleteMonitorMsg extends ManagerMsg {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String domainName;
    /**
     * Both name fields are final and set only in the constructor, so a built message never changes
     * its names.
     */
    private final String monitorName;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public static DeleteMonitorMsg createOutgoing(Session session, String domainName, String monitorName) {
        // The id is obtained through one GetIdRequest.fire() call before construction; restore
        // skips this and takes the id as an argument instead.
        long id = new GetIdRequest(session).fire().getId();
        return new DeleteMonitorMsg(session, id, domainName, monitorName);
    }

    /**
     * Shared by createOutgoing and Assembler.restore, so the checks below apply to both outgoing
     * and incoming messages.
     */
    public DeleteMonitorMsg(Session session, long id, String domainName, String monitorName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getDomainName() {
        return domainName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getName() {
        // Each call returns the same interned entry from the static table, so every instance
        // reports one identical name object.
        return strings[3];
    }

    public String getParametersString() {
        // The text is built as table entry 0, then id, then entry 2, then domainName, then entry
        // 1, then monitorName, joining the fixed pieces with the message's values.
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(id);
        buffer.append(strings[2]);
        buffer.append(domainName);
        buffer.append(strings[1]);
        buffer.append(monitorName);
        return buffer.toString();
    }

    /**
     * The cast throws ClassCastException unless the handler implements DeleteMonitorMsg.Handler,
     * so callers must pair this message with a matching handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((DeleteMonitorMsg.Handler)eventHandler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] toScrambledChars(String s) {
        // Only a one-character input is changed, by XOR of that character with a fixed mask; for
        // example 0x41 ^ 0x38 gives 0x79. Inputs of any other length are returned as their
        // characters unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    /**
     * Works in place on the given array: each character is XORed with a key chosen by its position
     * modulo 5, so the five keys repeat every five characters.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position 7 gives 7 % 5 = 2, so it uses the third key. XOR is its own inverse, so the
            // same pass applied twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal results share one canonical String instance.
        return new String(chars).intern();
    }

    /**
     * A stateless converter between a DeleteMonitorMsg and its stream form. It holds its own
     * string table and key set, separate from the outer class.
     */
    public static class Assembler implements ManagerMsgAssembler {

      //~ Static fields/initializers ---------------------------------------------------------------------------------

      private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

      //~ Methods ----------------------------------------------------------------------------------------------------

      public int getMessageType() {
          // A fixed type code, reported together with the class that getMessageClass resolves.
          return 141;
      }

      public Class getMessageClass() {
          try {
              // The class is looked up by name through a table entry. A missing class is rethrown
              // as NoClassDefFoundError with the lookup failure attached as its cause.
              return Class.forName(strings[1]);
          } catch (ClassNotFoundException exc) {
              // initCause returns Throwable, which is why the result is cast back before it is
              // thrown.
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
          }
      }

      public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          // Throws ClassCastException if the assembler is handed any other message type.
          DeleteMonitorMsg typedMsg = (DeleteMonitorMsg)msg;
          // Both names pass the same table entry as the codec's second argument. Writing domain
          // before monitor is required because restore reads them back in that order.
          BytesCodec2.writeString(typedMsg.getDomainName(), strings[0], stream);
          BytesCodec2.writeString(typedMsg.getMonitorName(), strings[0], stream);
      }

      public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
          // The id is not part of the stream; it comes from the caller, and only the two names are
          // read here.
          String domainName = BytesCodec2.readString(stream, strings[0]);
          String monitorName = BytesCodec2.readString(stream, strings[0]);
          return new DeleteMonitorMsg(session, id, domainName, monitorName);
      }

      // Decodes the obfuscated string constants.
      private static char[] toScrambledChars(String s) {
          // Same scheme as the outer helper, but with its own mask for one-character input.
          char[] chars = s.toCharArray();
          if (chars.length == 1) {
              chars[0] ^= 0x62;
          }
          return chars;
      }

      /**
       * Uses its own five position keys, 54, 115, 19, 16 and 98, applied to position modulo 5.
       */
      private static String unscramble(char[] chars) {
          for (int i = 0; i < chars.length; i++) {
              int key;
              switch (i % 5) {
                  case 0:
                      key = 54;
                      break;
                  case 1:
                      key = 115;
                      break;
                  case 2:
                      key = 19;
                      break;
                  case 3:
                      key = 16;
                      break;
                  default:
                      key = 98;
                      break;
              }
              chars[i] = (char) (chars[i] ^ key);
          }
          return new String(chars).intern();
      }
    }

    /**
     * Implementors receive the message through accept.
     */
    public interface Handler extends EventHandler {

      //~ Methods ----------------------------------------------------------------------------------------------------

      void handle(DeleteMonitorMsg msg);
    }
}
