/*
 * Carries a request that names a domain and a report within it, and converts it to and from a
 * stream. createOutgoing asks the session for a fresh id through GetIdRequest before building the
 * message. The nested Assembler's restore rebuilds a message from an id and a stream supplied by
 * the caller. store writes the domain name and then the report name, and restore must read them in
 * the same order. accept hands the message to the nested Handler.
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

public class DeleteReportMsg extends ManagerMsg {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String domainName;
    /**
     * Both names are final, non-null once constructed, and set only in the constructor.
     */
    private final String reportName;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public static DeleteReportMsg createOutgoing(Session session, String domainName, String reportName) {
        // One GetIdRequest.fire() call supplies the id; incoming messages get theirs from
        // restore's caller instead.
        long id = (new GetIdRequest(session)).fire().getId();
        return new DeleteReportMsg(session, id, domainName, reportName);
    }

    /**
     * Reached both from createOutgoing and from Assembler.restore, so both paths pass the same
     * name checks.
     */
    public DeleteReportMsg(Session session, long id, String domainName, String reportName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getDomainName() {
        return domainName;
    }

    public String getReportName() {
        return reportName;
    }

    public String getName() {
        // Returns interned table entry 0, so every instance reports the same name object.
        return strings[0];
    }

    public String getParametersString() {
        // Order of pieces: entry 2, id, entry 3, domainName, entry 1, reportName.
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[2]);
        buffer.append(id);
        buffer.append(strings[3]);
        buffer.append(domainName);
        buffer.append(strings[1]);
        buffer.append(reportName);
        return buffer.toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * DeleteReportMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((DeleteReportMsg.Handler)eventHandler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] toScrambledChars(String s) {
        // A one-character input has its single character XORed with a fixed mask, for example 0x41
        // ^ 0x4a gives 0x0b. Inputs of any other length pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    /**
     * Modifies the array in place, XORing each character with one of five keys picked by index
     * modulo 5.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 6 gives 6 % 5 = 1, so it takes the key 63. Running the pass twice returns the
            // original characters.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded values share one instance.
        return new String(chars).intern();
    }

    /**
     * A stateless converter for DeleteReportMsg with its own string table and keys.
     */
    public static class Assembler implements ManagerMsgAssembler {

      //~ Static fields/initializers ---------------------------------------------------------------------------------

      private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

      //~ Methods ----------------------------------------------------------------------------------------------------

      public int getMessageType() {
          // The type code reported for this message, paired with the class from getMessageClass.
          return 103;
      }

      public Class getMessageClass() {
          try {
              // Looks the class up by the name in table entry 1. A ClassNotFoundException becomes
              // a NoClassDefFoundError that carries it as the cause.
              return Class.forName(strings[1]);
          } catch (ClassNotFoundException exc) {
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
          }
      }

      public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          // Fails with ClassCastException for any other message type.
          DeleteReportMsg typedMsg = (DeleteReportMsg)msg;
          // Domain is written before report, with the same table entry passed to the codec both
          // times. restore depends on this order.
          BytesCodec2.writeString(typedMsg.getDomainName(), strings[0], stream);
          BytesCodec2.writeString(typedMsg.getReportName(), strings[0], stream);
      }

      public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
          // The stream holds only the two names; the session and id come from the caller.
          String domainName = BytesCodec2.readString(stream, strings[0]);
          String reportName = BytesCodec2.readString(stream, strings[0]);
          return new DeleteReportMsg(session, id, domainName, reportName);
      }

      // Decodes the obfuscated string constants.
      private static char[] toScrambledChars(String s) {
          // One-character inputs are XORed with this class's own mask; all other inputs are left
          // as they are.
          char[] chars = s.toCharArray();
          if (chars.length == 1) {
              chars[0] ^= 0x73;
          }
          return chars;
      }

      /**
       * Keys by index modulo 5 are 26, 7, 1, 69 and 115.
       */
      private static String unscramble(char[] chars) {
          for (int i = 0; i < chars.length; i++) {
              int key;
              switch (i % 5) {
                  case 0:
                      key = 26;
                      break;
                  case 1:
                      key = 7;
                      break;
                  case 2:
                      key = 1;
                      break;
                  case 3:
                      key = 69;
                      break;
                  default:
                      key = 115;
                      break;
              }
              chars[i] = (char) (chars[i] ^ key);
          }
          return new String(chars).intern();
      }
    }

    /**
     * Implementors are reached only through accept, after the cast.
     */
    public interface Handler extends EventHandler {

      //~ Methods ----------------------------------------------------------------------------------------------------

      void handle(DeleteReportMsg msg);
    }
}
