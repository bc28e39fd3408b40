/*
 * Carries an array of DirectoryMonitor objects and converts it to and from a stream. There is no
 * createOutgoing here, so every instance gets its id from the constructor's caller, either
 * directly or through the nested Assembler's restore. The Assembler passes the whole array to
 * XmlObjectAssembler in store and casts the restored object back to DirectoryMonitor[]. accept
 * dispatches the message to the nested Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;


import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorsMsg extends ManagerMsg {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String[] strings = {unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final DirectoryMonitor[] monitors;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public DirectoryMonitorsMsg(Session session, long id, DirectoryMonitor[] monitors) {
        // The array reference is stored as given after the null check, and getMonitors returns
        // that same reference, so changes made by the caller show through.
        super(session, id);
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    public String getName() {
        // Returns interned table entry 1, shared by all instances.
        return strings[1];
    }

    public String getParametersString() {
        // Contains only table entry 0 and the id; the monitors themselves are not included.
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(id);
        return buffer.toString();
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * DirectoryMonitorsMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorsMsg.Handler)eventHandler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] toScrambledChars(String s) {
        // Only a one-character input is XORed with a fixed mask; any other input is returned as
        // its characters.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    /**
     * XORs in place by index modulo 5. Indexes 0 and 1 share the key 102, so index 5 and index 6
     * are also treated alike.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one instance.
        return new String(chars).intern();
    }

    /**
     * A stateless converter whose only stored value is the class name used by getMessageClass.
     */
    public static class Assembler implements ManagerMsgAssembler {

      //~ Static fields/initializers ---------------------------------------------------------------------------------
      private static final String className = unscramble(toScrambledChars(""));

      //~ Methods ----------------------------------------------------------------------------------------------------

      public int getMessageType() {
          // Fixed type code paired with the class from getMessageClass.
          return 152;
      }

      public Class getMessageClass() {
          try {
              // If the class is missing, the ClassNotFoundException is rethrown as
              // NoClassDefFoundError with the original as its cause.
              return Class.forName(className);
          } catch (ClassNotFoundException exc) {
              throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
          }
      }

      public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          // Throws ClassCastException for any other message type.
          DirectoryMonitorsMsg typedMsg = (DirectoryMonitorsMsg)msg;
          // The whole array, not each element, is handed to XmlObjectAssembler in one call.
          XmlObjectAssembler.store(typedMsg.getMonitors(), stream);
      }

      public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
          // Throws ClassCastException if the restored object is not a DirectoryMonitor array. A
          // null result would then fail the constructor's notNull check.
          DirectoryMonitor[] monitors = (DirectoryMonitor[])(DirectoryMonitor[])XmlObjectAssembler.restore(stream);
          return new DirectoryMonitorsMsg(session, id, monitors);
      }

      // Decodes the obfuscated string constants.
      private static char[] toScrambledChars(String s) {
          // One-character inputs are XORed with this class's own mask; other lengths are left
          // unchanged.
          char[] chars = s.toCharArray();
          if (chars.length == 1) {
              chars[0] ^= 0x65;
          }
          return chars;
      }

      /**
       * Keys by index modulo 5 are 82, 115, 115, 99 and 101, so indexes 1 and 2 share one key.
       */
      private static String unscramble(char[] chars) {
          for (int i = 0; i < chars.length; i++) {
              int key;
              switch (i % 5) {
                  case 0:
                      key = 82;
                      break;
                  case 1:
                      key = 115;
                      break;
                  case 2:
                      key = 115;
                      break;
                  case 3:
                      key = 99;
                      break;
                  default:
                      key = 101;
                      break;
              }
              chars[i] = (char) (chars[i] ^ key);
          }
          return new String(chars).intern();
      }
    }

    /**
     * Implementors get the message through accept.
     */
    public interface Handler extends EventHandler {

      //~ Methods ----------------------------------------------------------------------------------------------------

      void handle(DirectoryMonitorsMsg msg);
    }
}
