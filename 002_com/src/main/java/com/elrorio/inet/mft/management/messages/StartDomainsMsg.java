/*
 * Represents a management message that has no fields of its own beyond the inherited session and
 * id. createOutgoing gets an id from the session, and the nested Assembler neither writes nor
 * reads any body. store only checks the message's class against the class the Assembler reports,
 * and restore builds a new message from the session and id it is given. accept dispatches to a
 * Handler. The reported class is resolved by name once and cached in the static messageClass
 * field.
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

public class StartDomainsMsg extends ManagerMsg {
   /**
    * Set on the first Assembler.getMessageClass call and null before it.
    */
   static Class messageClass;
   /**
    * Decoded at class initialization; here getName returns index 1 and getParametersString uses
    * index 0, the reverse of the neighbouring message classes.
    */
   private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

   public static StartDomainsMsg createOutgoing(Session session) {
      // The id is taken from a GetIdRequest fired on the session, so each outgoing message gets
      // its own id at creation time.
      return new StartDomainsMsg(session, (new GetIdRequest(session)).fire().getId());
   }

   /**
    * No arguments are checked here beyond what the superclass constructor does.
    */
   public StartDomainsMsg(Session session, long messageId) {
      super(session, messageId);
   }

   public String getName() {
      return strings[1];
   }

   public String getParametersString() {
      // Prefix then id, e.g. id 3 gives the decoded prefix followed by 3.
      return (new StringBuffer()).append(strings[0]).append(this.id).toString();
   }

   /**
    * The cast raises ClassCastException if the handler is not a StartDomainsMsg.Handler.
    */
   protected void accept(EventHandler handler) {
      ((StartDomainsMsg.Handler)handler).handle(this);
   }

   /**
    * Wraps a missing class in NoClassDefFoundError with the original cause, and the outer catch
    * rethrows it unchecked because initCause returns the wider Throwable type.
    */
   static Class classForName(String name) {
      try {
         try {
            return Class.forName(name);
         } catch (ClassNotFoundException e) {
            throw (new NoClassDefFoundError()).initCause(e);
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   private static char[] stringToChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         // Single-char input is XORed with 63, equal to the fifth key below; longer input is left
         // as is.
         chars[0] = (char)(chars[0] ^ 63);
      }

      return chars;
   }

   // each char is XORed with a key cycling over five values
   private static String decodeString(char[] chars) {
      // The key depends only on the index, e.g. index 10 wraps to key 77. The input array is
      // overwritten.
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 77;
            break;
         case 1:
            key = 60;
            break;
         case 2:
            key = 66;
            break;
         case 3:
            key = 103;
            break;
         default:
            key = 63;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return (new String(chars)).intern();
   }

   // throws any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

    public static class Assembler implements ManagerMsgAssembler {
       private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

       public int getMessageType() {
          return 112;
       }

       public Class getMessageClass() {
          // Resolves the class only while the cache is null and keeps it for later calls.
          return StartDomainsMsg.messageClass == null ? (StartDomainsMsg.messageClass = StartDomainsMsg.classForName(strings[1])) : StartDomainsMsg.messageClass;
       }

       public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          // Nothing is written to the stream. The message's runtime class is compared with the
          // resolved message class, and strings[0] is passed as the third argument.
          Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[0]);
       }

       public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException {
          // Nothing is read from the stream; the message is rebuilt from the session and id alone.
          return new StartDomainsMsg(session, messageId);
       }

       private static char[] stringToChars(String value) {
          char[] chars = value.toCharArray();
          if (chars.length == 1) {
             // The one-char case XORs with 124, this class's fifth key.
             chars[0] = (char)(chars[0] ^ 124);
          }

          return chars;
       }

       // each char is XORed with a key cycling over five values
       private static String decodeString(char[] chars) {
          // Index i picks key i % 5, e.g. index 1 and index 2 both give 24 and 44 respectively,
          // and index 6 wraps to 24.
          for(int i = 0; chars.length > i; ++i) {
             int key;
             switch(i % 5) {
             case 0:
                key = 63;
                break;
             case 1:
                key = 24;
                break;
             case 2:
                key = 44;
                break;
             case 3:
                key = 45;
                break;
             default:
                key = 124;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    public interface Handler extends EventHandler {
        void handle(StartDomainsMsg event);
    }
}
