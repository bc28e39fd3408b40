/*
 * A codec-registration handler that reacts to a RequestEvent in two steps. It binds itself on the
 * event's session under a class named by strings[2], then registers two default codecs on that
 * same session. sendMessage overrides the base reply with a TwoPartPacket built from the other two
 * decoded strings.
 */
package com.elrorio.inet;

public class SessionInitHandler extends CodecRegistrationHandler implements ConnectionHandler2 {

   /**
    * Static, so every session this handler sees gets the same two codec instances.
    */
   private static final ProtocolCodecType[] defaultCodecs = new ProtocolCodecType[] {
      new ArrayRecordCodec(), new RangeMessageCodec()
   };
   /**
    * Binding key, resolved from strings[2] on the first handle call and then reused.
    */
   static Class listenerClass;

   /**
    * Decoded once when the class loads. Index 2 names the binding class, and indices 1 and 0 go
    * into the reply packet in that order.
    */
   private static final String[] strings = {
         decryptString(toXorChars("")),
         decryptString(toXorChars("")),
         decryptString(toXorChars(""))
   };

   /**
    * The handler is bound on the session before the codecs are registered, so it is already
    * attached when registerCodecs runs.
    */
   public void handle(RequestEvent aEvent) {
      Session cn = aEvent.getSession();
      cn.bind(
            listenerClass == null
                  ? (listenerClass = classForName(strings[2]))
                  : listenerClass, this
      );
      registerCodecs(cn, defaultCodecs);
   }

   /**
    * Echoes aMessageId into the packet along with the constant 8 and the two strings, then sends
    * the packet at once.
    */
   protected void sendMessage(Session aCn, long aMessageId) {
      TwoPartPacket packet = new TwoPartPacket(aCn, aMessageId, 8, strings[1], strings[0]);
      packet.send();
   }

   /**
    * Reports a failed class lookup as NoClassDefFoundError, with the original exception as its
    * cause.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * A single-char input is XORed with 0x42; other lengths pass through unchanged.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x42;
      }

      return chars;
   }

   /**
    * Each char is XORed with the key chosen by index mod 5, and the result is interned.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 95;
               break;
            case 1:
               factor = 113;
               break;
            case 2:
               factor = 9;
               break;
            case 3:
               factor = 72;
               break;
            default:
               factor = 66;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}
