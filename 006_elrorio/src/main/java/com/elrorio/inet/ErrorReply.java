/*
 * Codec for error-status replies that never writes data. write passes the reply to checkType, then
 * casts it to ErrorStatus and throws an IOException with that status message, so the storage is
 * not touched.
 */
package com.elrorio.inet;

import com.elrorio.inet.reply.Reply;

import com.elrorio.inet.transfer.FileStorage;

import java.io.IOException;

public final class ErrorReply extends AbstractCodec {
   private static final String className = xorDecode(toXorChars(""));

   static Class cachedClass;

   public ErrorReply() {
   }

   public Class getTargetClass() {
      // The target class is looked up from its stored name on the first call and is kept in
      // cachedClass after that.
      return cachedClass == null ? (cachedClass = forName(className)) : cachedClass;
   }

   public void write(Reply message, FileStorage storage) throws IOException {
      checkType(message);
      throw new IOException(((ErrorStatus)message).getMessage());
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
         out[0] ^= 25;
      return out;
   }

   static private String xorDecode(char[] in) {
      String out = "";

      for (int offset = 0; offset < in.length; offset++) {
	in[offset] ^= offset % 5 == 0 ? 87 : (offset % 5 == 1) ? 103 : (offset % 5 == 2) ? 71 : (offset % 5 == 3) ? 47 : 25;
      }

      out = new String(in).intern();
      return out;
   }

}
