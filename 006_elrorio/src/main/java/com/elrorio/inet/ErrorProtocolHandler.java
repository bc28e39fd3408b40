/*
 * Connection handler that, on a request, binds itself to the request's session under a class
 * resolved lazily by name and then registers three protocol codecs with that session. sendError
 * sends a DataTransferMessage with code 0x04 and two fixed texts for a given id.
 */
package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

public class ErrorProtocolHandler extends FileInfoHandler2 implements ConnectionHandler2 {
   /**
    * One static array shared by every instance, so the same codec objects are registered on each
    * session that handle sees.
    */
   private final static ProtocolCodecType[] codecs = new ProtocolCodecType[] {new ListCodec(), new EntryArrayCodec(), new LongIntMessageCodec()};
   
   private final static String[] strings = new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
   };

   /**
    * Filled on the first handle call and reused afterwards; it is not synchronized, so threads
    * racing on the first call may each call loadClass.
    */
   static Class cachedClass;
   static Class loadClass(String x0) {
      try {
         Class x1 = Class.forName(x0);
         return x1;
      }
      catch (ClassNotFoundException x1) {
         // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
         // keeps the original as its cause.
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
      }
   }

   private static char[] decodeChars(String str)
   {
      int bias = 0x67;
      char[] chars = str.toCharArray();
      if (chars.length == 1) chars[0] ^= bias;
      return chars;
   }

   private static String decodeString(char[] chars)
   {
      String result;
      while (true) {
         for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 103 : i % 5 == 3 ? 54 : i % 5 == 2 ? 100 : i % 5 == 1 ? 50 : 1);
         result = new String(chars).intern();
         return result;
      }
   }
   
   public void handle(RequestEvent evt)
   {
      Session session = evt.getSession();
      // The class name in strings[2] is resolved only while cachedClass is still null.
      session.bind((null != cachedClass)?cachedClass:
        (cachedClass=loadClass(strings[2])),this);
      registerAll(session,codecs);
   }
   
   protected void sendError(Session session, long id)
   {
	  new DataTransferMessage(session, id, 0x04, strings[0], strings[1]).send();
   }
}
