/*
 * Handles a request event by binding its session to a class looked up by name, with this handler
 * as the bound value, and then registering a session codec and a long/int codec on that session.
 * sendChunk later answers with a data-transfer message that carries the byte count, a fixed code
 * of 8 and two of the stored strings.
 */
package com.elrorio.inet;

public class ConnectionHandlerA extends ServerRequestHandler implements ConnectionHandler2 {
   private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   private static final ProtocolCodecType[] handlers = {
      new SessionMessageCodec(),
      new LongIntMessageCodec()
   };

   static Class cachedClass;

   public void handle(RequestEvent e) {
      Session session = e.getSession();
      // The class is looked up by name only while cachedClass is still null; later calls reuse the
      // stored Class.
      session.bind(cachedClass == null ? (cachedClass = forName(strings[2])) : cachedClass, this);
      registerAll(session, handlers);
   }

   protected void sendChunk(Session session, long bytesRead) {
      DataTransferMessage m = new DataTransferMessage(session, bytesRead, 8, strings[1], strings[0]);
      m.send();
   }

   static Class forName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }


   static private char[] toXorChars(String in) {
      char[] out = in.toCharArray();
      if (out.length == 1)
         out[0] ^= 87;
      return out;
   }

   static private String xorDecode(char[] in) {
      String out = "";

      for (int offset = 0; offset < in.length; offset++) {
	// Each character is XORed with one of five keys picked by its offset modulo 5, so offsets 0
	// and 5 share a key.
	in[offset] ^= offset % 5 == 0 ? 64 : (offset % 5 == 1) ? 123 : (offset % 5 == 2) ? 117 : (offset % 5 == 3) ? 112 : 87;
      }

      out = new String(in).intern();
      return out;
   }

}
