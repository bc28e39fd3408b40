/*
 * Serializer for type 8, which carries an id and a byte payload. write casts the command to
 * BinaryCommand and writes the id as an unsigned int, then the data through BytesCodec2. read
 * takes the two values back in the same order and builds a BinaryCommand for the session.
 * getClasses returns the one class it serves, loaded by name on the first call.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SizedDataSerializer implements ProtocolCodecType {
   static Class serializableClass;
   
   private static final String className = decryptString(xorChars(""));
   
   public int getTypeId() {
      return 8;
   }

   public Class[] getClasses() {
      // The Class is cached in serializableClass after the first lookup; a new array is still
      // built on each call.
      return new Class[]{serializableClass == null?(serializableClass = loadClass(className)):serializableClass};
   }

   public void write(Command command, OutputStream os) throws IOException {
      // Passing a command that is not a BinaryCommand throws ClassCastException.
      BinaryCommand data = (BinaryCommand)command;
      UnsignedInt.writeUInt(data.getId(), os);
      BytesCodec2.writeBytes(data.getData(), os);
   }

   public Command read(Session session, InputStream is) throws IOException {
      // The fields must be read in the order write emits them: id first, then data.
      long id = UnsignedInt.readUInt(is);
      byte[] message = BytesCodec2.readBytes(is);
      return new BinaryCommand(session, id, message);
   }
   
   static Class loadClass(String p_class_name) {
      try{
          return Class.forName(p_class_name);
      } catch (ClassNotFoundException e){
          // The ClassNotFoundException is kept as the cause of the unchecked error.
          throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      } 
   }
   
   // Decodes an obfuscated string constant.
   private static char[] xorChars(String key)
   {
      char[] chars = key.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char) (chars[0] ^ 105);
      }
      return chars;
   }
   
   private static String decryptString(char[] chars)
   {
      char[] decodKey = chars;
      // Chars are XORed in place in a five-key cycle, so index 5 reuses the first key, 117.
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         switch (i % 5)
         {
            case 0:
               decodKey[i] = (char) (decodKey[i] ^ 117);
               break;
            case 1:
               decodKey[i] = (char) (decodKey[i] ^ 72);
               break;
            case 2:
               decodKey[i] = (char) (decodKey[i] ^ 42);
               break;
            case 3:
               decodKey[i] = (char) (decodKey[i] ^ 20);
               break;
            default:
               decodKey[i] = (char) (decodKey[i] ^ 105);
         }
      }
      return new String(decodKey).intern();
   }
}
