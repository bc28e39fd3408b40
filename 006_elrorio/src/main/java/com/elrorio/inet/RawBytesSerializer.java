/*
 * Serializer for type 60 that carries raw bytes with no framing. write emits the payload of a
 * HexDataEvent2 as it is, and read wraps whatever the stream reports as available into a new
 * HexDataEvent2. getClasses returns the one message class, found by name on the first call and
 * cached in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RawBytesSerializer implements ProtocolCodecType {
   static Class serializableClass;
   
   private static final String className = decryptString(xorChars(""));

   public int getTypeId() {
      return 60;
   }

   public Class[] getClasses() {
      // A new one-element array is returned on each call; only the Class lookup is cached.
      return new Class[]{serializableClass == null?(serializableClass = loadClass(className)):serializableClass};
   }

   public void write(Command message, OutputStream os) throws IOException {
      // Any other Command type fails here with ClassCastException.
      os.write(((HexDataEvent2)message).getData());
   }

   public Command read(Session session, InputStream is) throws IOException {
      // With no length prefix, the message size is whatever available() reports right now; a
      // report of 0 gives an empty payload.
      byte[] bytes = new byte[is.available()];
      IOTools.read(bytes, is);
      return new HexDataEvent2(session, bytes);
   }
   
   static Class loadClass(String p_class_name) {
      try{
          return Class.forName(p_class_name);
      } catch (ClassNotFoundException e){
          throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      } 
   }
   
   // Decodes an obfuscated string constant.
   private static char[] xorChars(String key)
   {
      char[] chars = key.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char) (chars[0] ^ 81);
      }
      return chars;
   }
   
   private static String decryptString(char[] chars)
   {
      char[] decodKey = chars;
      // Each char is XORed in place with one of five keys by index mod 5; for example, index 6
      // uses 37.
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         switch (i % 5)
         {
            case 0:
               decodKey[i] = (char) (decodKey[i] ^ 83);
               break;
            case 1:
               decodKey[i] = (char) (decodKey[i] ^ 37);
               break;
            case 2:
               decodKey[i] = (char) (decodKey[i] ^ 31);
               break;
            case 3:
               decodKey[i] = (char) (decodKey[i] ^ 24);
               break;
            default:
               decodKey[i] = (char) (decodKey[i] ^ 81);
         }
      }
      return new String(decodKey).intern();
   }
}
