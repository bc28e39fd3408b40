/*
 * Installs a transfer handler on a session and reports a failed transfer. handle binds the session
 * to a class loaded by name, cached after the first call, and registers the three codecs in
 * serializers, with SizedDataSerializer first. sendError sends a DataTransferMessage with code 4
 * for the given socket id.
 */
package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

public class ConnectionEventHandler extends FileInfoHandler implements ConnectionHandler2 {
   private static final ProtocolCodecType[] serializers = new ProtocolCodecType[]{
           new SizedDataSerializer(), new MessageCodecA(),
           new LongIntMessageCodec()};
   
   static Class handlerClass2;
   
   private static final String[] strings;
   static {
      strings = new String[]{
          decode(toXorChars("")), 
          decode(toXorChars("")), 
          decode(toXorChars(""))};
   }

   public void handle(RequestEvent event) {
      Session session = event.getSession();
      // The class named by strings[0] is loaded once and cached in handlerClass2, so a missing
      // class fails only on the first call.
      session.bind(handlerClass2 == null?(handlerClass2 = loadClass2(strings[0])):handlerClass2, this);
      registerAll(session, serializers);
   }

   protected void sendError(Session session, long socketId) {
      // Code 4 marks the failure reply; strings[2] and strings[1] supply its two texts.
      DataTransferMessage result = new DataTransferMessage(session, socketId, 4, strings[2], strings[1]);
      result.send();
   }
   
   static Class loadClass2(String p_class_name) {
      try{
          return Class.forName(p_class_name);
      } catch (ClassNotFoundException e){
          // The ClassNotFoundException is kept as the cause of the unchecked error.
          throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      } 
   }
   
   // Decodes an obfuscated string constant.
   private static char[] toXorChars(String key)
   {
      char[] chars = key.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char) (chars[0] ^ 59);
      }
      return chars;
   }
   
   private static String decode(char[] chars)
   {
      char[] decodKey = chars;
      // Keys repeat every five chars, so chars 0, 5 and 10 all use 51; the array is changed in
      // place and the interned result is returned.
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         switch (i % 5)
         {
            case 0:
               decodKey[i] = (char) (decodKey[i] ^ 51);
               break;
            case 1:
               decodKey[i] = (char) (decodKey[i] ^ 24);
               break;
            case 2:
               decodKey[i] = (char) (decodKey[i] ^ 84);
               break;
            case 3:
               decodKey[i] = (char) (decodKey[i] ^ 73);
               break;
            default:
               decodKey[i] = (char) (decodKey[i] ^ 59);
         }
      }
      return new String(decodKey).intern();
   }
}
