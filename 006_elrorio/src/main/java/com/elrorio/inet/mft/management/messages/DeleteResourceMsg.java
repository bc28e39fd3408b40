/*
 * Carries a request that names a domain and a resource within it, and converts it to and from a
 * stream. createOutgoing fetches a fresh id through GetIdRequest before constructing the message.
 * The nested Assembler's restore rebuilds a message from a caller-supplied id and the stream.
 * store writes the domain name and then the resource name, and restore reads them back in that
 * same order. accept dispatches the message to the nested Handler.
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

public class DeleteResourceMsg extends ManagerMsg {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String domainName;
    /**
     * Both names are final and validated once, in the constructor.
     */
    private final String resourceName;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public static DeleteResourceMsg createOutgoing(Session session, String domainName, String resourceName) {
        // The id comes from one GetIdRequest.fire() call; restore takes its id from the caller
        // instead.
        long id = new GetIdRequest(session).fire().getId();
        return new DeleteResourceMsg(session, id, domainName, resourceName);
    }

    /**
     * Used by both createOutgoing and Assembler.restore, so both sources of messages are checked
     * here.
     */
    public DeleteResourceMsg(Session session, long id, String domainName, String resourceName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getDomainName() {
        return domainName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getName() {
        // Returns interned table entry 0, which is shared across all instances.
        return strings[0];
    }

    public String getParametersString() {
        // Builds entry 3, id, entry 2, domainName, entry 1 and resourceName, in that order.
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[3]);
        buffer.append(id);
        buffer.append(strings[2]);
        buffer.append(domainName);
        buffer.append(strings[1]);
        buffer.append(resourceName);
        return buffer.toString();
    }

    /**
     * The cast throws ClassCastException unless the handler implements DeleteResourceMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((DeleteResourceMsg.Handler)eventHandler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] toScrambledChars(String s) {
        // Only a one-character input changes, by XOR with a fixed mask: 0x41 ^ 0x49 gives 0x08.
        // Longer and shorter inputs are returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 takes the key 7; index 8 also gives 8 % 5 = 3 and takes the same key. The
            // pass undoes itself when applied a second time.
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Equal results are interned into one shared instance.
        return new String(chars).intern();
    }

    /**
     * A stateless converter for DeleteResourceMsg. Unlike the sibling assemblers, it uses table
     * entry 0 for the class name and entry 1 for the codec argument.
     */
    public static class Assembler implements ManagerMsgAssembler {

      //~ Static fields/initializers ---------------------------------------------------------------------------------

      private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

      //~ Methods ----------------------------------------------------------------------------------------------------

      public int getMessageType() {
          // Fixed type code reported alongside getMessageClass.
          return 61;
      }

      public Class getMessageClass() {
          try {
              // A missing class surfaces as a NoClassDefFoundError that carries the
              // ClassNotFoundException as its cause.
              return Class.forName(strings[0]);
          } catch (ClassNotFoundException exc) {
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
          }
      }

      public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          // Throws ClassCastException for any other message type.
          DeleteResourceMsg typedMsg = (DeleteResourceMsg)msg;
          // Domain is written, then resource, both with entry 1 as the codec argument. The order
          // must match restore.
          BytesCodec2.writeString(typedMsg.getDomainName(), strings[1], stream);
          BytesCodec2.writeString(typedMsg.getResourceName(), strings[1], stream);
      }

      public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
          // Reads only the two names; the session and id are supplied by the caller.
          String domainName = BytesCodec2.readString(stream, strings[1]);
          String resourceName = BytesCodec2.readString(stream, strings[1]);
          return new DeleteResourceMsg(session, id, domainName, resourceName);
      }

      // Decodes the obfuscated string constants.
      private static char[] toScrambledChars(String s) {
          // A one-character input is XORed with this class's own mask; any other length passes
          // through unchanged.
          char[] chars = s.toCharArray();
          if (chars.length == 1) {
              chars[0] ^= 0x45;
          }
          return chars;
      }

      /**
       * Keys by index modulo 5 are 22, 12, 4, 58 and 69.
       */
      private static String unscramble(char[] chars) {
          for (int i = 0; i < chars.length; i++) {
              int key;
              switch (i % 5) {
                  case 0:
                      key = 22;
                      break;
                  case 1:
                      key = 12;
                      break;
                  case 2:
                      key = 4;
                      break;
                  case 3:
                      key = 58;
                      break;
                  default:
                      key = 69;
                      break;
              }
              chars[i] = (char) (chars[i] ^ key);
          }
          return new String(chars).intern();
      }
    }

    /**
     * Receives messages dispatched by accept.
     */
    public interface Handler extends EventHandler {

      //~ Methods ----------------------------------------------------------------------------------------------------

      void handle(DeleteResourceMsg msg);
    }
}
