/*
 * Handles a RequestEvent by binding itself on the event's session under a class named by
 * strings[2], then registering two codecs there. It also acts as a DataMessage2 handler: each
 * visited message gets a TwoPartPacket reply on its own session, carrying the same message id. The
 * reply is built from strings[1] and strings[0].
 */
package com.elrorio.inet;

public class SessionRequestHandler extends BaseRequestHandler implements ConnectionHandler2, DataMessage2.Handler {

   /**
    * Static and shared, so every session this handler sees receives these same two codec
    * instances.
    */
   private static final ProtocolCodecType[] codecs = new ProtocolCodecType[] {
      new TwoFieldCodec(), new RangeMessageCodec()
   };
   /**
    * Cached binding key; the first handle call fills it from strings[2].
    */
   static Class listenerClass;

   /**
    * Decoded at class load. Index 2 is the binding class name, and indices 1 and 0 form the reply.
    */
   private static final String[] strings = {
         decryptString(toXorChars("")),
         decryptString(toXorChars("")),
         decryptString(toXorChars(""))
   };

   /**
    * The handler is bound on the session first, so it is attached before registerCodecs adds the
    * codecs.
    */
   public void handle(RequestEvent aEvent) {
      Session cn = aEvent.getSession();
      cn.bind(
            listenerClass == null
                  ? (listenerClass = classForName(strings[2]))
                  : listenerClass, this
      );
      registerCodecs(cn, codecs);
   }

   /**
    * Sends the reply before calling setHandled, so if sending throws, the request is never marked
    * handled.
    */
   public void visit(DataMessage2 aRequest) {
      sendMessage(aRequest.getSession(), aRequest.getMessageId());
      aRequest.setHandled();
   }

   /**
    * Builds the packet with the given message id, the constant 8 and two decoded strings, then
    * sends it immediately.
    */
   protected void sendMessage(Session aCn, long aMessageId) {
      TwoPartPacket packet = new TwoPartPacket(aCn, aMessageId, 8, strings[1], strings[0]);
      packet.send();
   }

   /**
    * Wraps a missing class in NoClassDefFoundError, with the cause kept.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * The extra XOR with 0x41 applies only to one-char input.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x41;
      }

      return chars;
   }

   /**
    * Rotates five XOR keys by index mod 5 over the chars and interns the result.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 59;
               break;
            case 1:
               factor = 86;
               break;
            case 2:
               factor = 7;
               break;
            case 3:
               factor = 94;
               break;
            default:
               factor = 65;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}
