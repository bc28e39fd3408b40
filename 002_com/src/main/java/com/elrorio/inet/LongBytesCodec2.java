/*
 * A protocol codec with type id 12 that writes DataMessage2 commands as an unsigned int followed
 * by a byte array. It reads that same layout back into a new DataMessage2 bound to the session it
 * is given. getClasses reports a single payload class, which is resolved by name on first use and
 * cached in payloadClass.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec2 implements ProtocolCodecType {

   static Class payloadClass;
   private static final String className = decryptString(toXorChars(""));

   public int getTypeId() {
      return 12;
   }

   /**
    * Builds a new one-element array on each call, so a caller that changes the array does not
    * affect later calls.
    */
   public Class[] getClasses() {
      return new Class[] {
            payloadClass == null
                  ? (payloadClass = LongBytesCodec2.classForName(className))
                  : payloadClass
      };
   }

   /**
    * Any Command that is not a DataMessage2 throws ClassCastException. The value written first is
    * getRequestId, and read hands that same field to DataMessage2 as its offset argument.
    */
   public void write(Command aMessage, OutputStream aOutputStream) throws IOException {
      DataMessage2 msg = (DataMessage2) aMessage;
      UnsignedInt.writeUInt(msg.getRequestId(), aOutputStream);
      BytesCodec2.writeBytes(msg.getData(), aOutputStream);
   }

   /**
    * Reads in the same order as write: the unsigned int, then the bytes. It uses readUInt rather
    * than the strict variant that the packet readers use.
    */
   public AbstractCommand read(Session aEventManager, InputStream aInputStream) throws IOException {
      long offset = UnsignedInt.readUInt(aInputStream);
      byte[] data = BytesCodec2.readBytes(aInputStream);
      return new DataMessage2(aEventManager, offset, data);
   }

   /**
    * Reports a missing class as NoClassDefFoundError, with the cause kept.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * Only a single-char input receives the extra XOR with 0x6f.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x6f;
      }

      return chars;
   }

   /**
    * XORs each position with the key for index mod 5 and interns the result.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 8;
               break;
            case 1:
               factor = 19;
               break;
            case 2:
               factor = 122;
               break;
            case 3:
               factor = 126;
               break;
            default:
               factor = 111;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}
