/*
 * Carries a single domain name as a management message. createOutgoing obtains an id from the
 * session and builds the message; the nested Assembler writes the name with BytesCodec2 and
 * restore reads it back into a new message with the id it is given. accept routes the message to a
 * Handler. The message class is resolved by a decoded name on first request from the Assembler and
 * then cached in the static messageClass field.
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

public class StartDomainMsg extends ManagerMsg {
   private final String domainName;
   /**
    * Filled lazily by Assembler.getMessageClass and left null before that.
    */
   static Class messageClass;
   /**
    * Decoded at class initialization; index 0 serves getName and index 1 is the prefix in
    * getParametersString.
    */
   private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

   public static StartDomainMsg createOutgoing(Session session, String domainName) {
      // Each call fires a GetIdRequest on the given session to obtain the id before the
      // constructor runs.
      return new StartDomainMsg(session, (new GetIdRequest(session)).fire().getId(), domainName);
   }

   /**
    * The domain name is passed to Assert.notNull before it is stored; restore calls this same
    * constructor.
    */
   public StartDomainMsg(Session session, long messageId, String domainName) {
      super(session, messageId);
      Assert.notNull(domainName);
      this.domainName = domainName;
   }

   public String getDomainName() {
      return this.domainName;
   }

   public String getName() {
      return strings[0];
   }

   public String getParametersString() {
      // Output is the decoded prefix followed by the id, e.g. id 15 gives the prefix followed by
      // 15.
      return (new StringBuffer()).append(strings[1]).append(this.id).toString();
   }

   /**
    * A handler that is not a StartDomainMsg.Handler fails the cast with ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((StartDomainMsg.Handler)handler).handle(this);
   }

   /**
    * Class.forName failures become NoClassDefFoundError with the lookup exception as cause, and
    * the outer catch rethrows any throwable unchecked, since initCause is typed to return
    * Throwable.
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
         // Only single-char input is XORed, here with 49, which matches this class's fifth
         // decodeString key.
         chars[0] = (char)(chars[0] ^ 49);
      }

      return chars;
   }

   // each char is XORed with a key cycling over five values
   private static String decodeString(char[] chars) {
      // Key choice cycles by position, e.g. index 9 gives 9 % 5 = 4 and the default key 49. The
      // caller's array is changed in place.
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 44;
            break;
         case 1:
            key = 119;
            break;
         case 2:
            key = 70;
            break;
         case 3:
            key = 20;
            break;
         default:
            key = 49;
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
       /**
        * Index 0 is the extra argument given to both writeString and readString, so both
        * directions use the same value; index 1 names the class for getMessageClass.
        */
       private static final String[] strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars(""))};

       public int getMessageType() {
          // Returns the same constant on every call.
          return 110;
       }

       public Class getMessageClass() {
          // Uses the outer class's cache, so the name lookup happens only while the cache is still
          // null.
          return StartDomainMsg.messageClass == null ? (StartDomainMsg.messageClass = StartDomainMsg.classForName(strings[1])) : StartDomainMsg.messageClass;
       }

       public void store(ManagerMsg msg, OutputStream stream) throws IOException {
          // The name is the only field written, so restore reads exactly one string.
          BytesCodec2.writeString(((StartDomainMsg)msg).getDomainName(), strings[0], stream);
       }

       public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException {
          // The string read here becomes the domain name, with the id and session coming from the
          // caller rather than the stream.
          String domainName = BytesCodec2.readString(stream, strings[0]);
          return new StartDomainMsg(session, messageId, domainName);
       }

       private static char[] stringToChars(String value) {
          char[] chars = value.toCharArray();
          if (chars.length == 1) {
             // The one-char case XORs with 59, the same value as this class's fifth key.
             chars[0] = (char)(chars[0] ^ 59);
          }

          return chars;
       }

       // each char is XORed with a key cycling over five values
       private static String decodeString(char[] chars) {
          // Index i uses key i % 5, e.g. index 2 uses 103; equal results are interned to one
          // instance.
          for(int i = 0; chars.length > i; ++i) {
             int key;
             switch(i % 5) {
             case 0:
                key = 45;
                break;
             case 1:
                key = 4;
                break;
             case 2:
                key = 103;
                break;
             case 3:
                key = 112;
                break;
             default:
                key = 59;
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    public interface Handler extends EventHandler {
        void handle(StartDomainMsg event);
    }
}
