/*
 * Binds the session of each incoming request to a class looked up by name, with this handler as
 * the value, and registers a chunk codec and a long/int codec on it. Both reply hooks build and
 * send a data-transfer message that carries the byte count. A success sends code 0 with two empty
 * strings. A failure sends code 3 for a HandleException and code 4 for any other error.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ConnectionHandlerB extends FileRequestHandler implements ConnectionHandler2 {
   private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

   private static final ProtocolCodecType[] handlers = {
      new ChunkMessageCodec(),
      new LongIntMessageCodec()
   };

   static Class cachedClass;

   public void handle(RequestEvent e) {
      Session session = e.getSession();
      session.bind(cachedClass == null ? (cachedClass = forName(strings[3])) : cachedClass, this);
      registerAll(session, handlers);
   }

   protected void sendSuccess(Session session, long bytesSent) {
      DataTransferMessage m = new DataTransferMessage(session, bytesSent, 0, "", "");
      m.send();
   }

   protected void sendFailure(Session session, long bytesRead, Throwable error) {
      DataTransferMessage m;

      // The code and the first text depend on the kind of error, while the second text is the same
      // in both branches.
      if (error instanceof HandleException)
         m = new DataTransferMessage(session, bytesRead, 3, strings[1], strings[2]);
      else
         m = new DataTransferMessage(session, bytesRead, 4, strings[0], strings[2]);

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
         out[0] ^= 109;
      return out;
   }

   static private String xorDecode(char[] in) {
      String out = "";

      for (int offset = 0; offset < in.length; offset++) {
	// The key repeats every five characters by offset.
	in[offset] ^= offset % 5 == 0 ? 96 : (offset % 5 == 1) ? 42 : (offset % 5 == 2) ? 108 : (offset % 5 == 3) ? 80 : 109;
      }

      out = new String(in).intern();
      return out;
   }

}
