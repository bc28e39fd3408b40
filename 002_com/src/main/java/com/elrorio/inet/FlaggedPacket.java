/*
 * A BytesPacket that also carries a CodecContext, which is written after the byte payload.
 * readFrom expects a message id, then a data block, then the flags. writeTo writes the
 * superclass's form and then the flags, so both sides agree only while BytesPacket.writeTo emits
 * the id and the block in that order. The flags cannot be null once a packet exists.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedPacket extends BytesPacket {

   private final CodecContext flags;
   private static final String strings = decryptString(toXorChars(""));

   /**
    * The id is read with readUIntStrict and applied after construction, because the constructor
    * takes no id. If CodecContext.read yields another type, the cast throws ClassCastException.
    */
   public static Message readFrom(InputStream aInputStream) throws IOException {
      long messageId = UnsignedInt.readUIntStrict(aInputStream);
      byte[] data = BytesCodec2.readBlock(aInputStream);
      CodecContext flags = (CodecContext) CodecContext.read(aInputStream);
      Message m = new FlaggedPacket(data, flags);
      m.setMessageId(messageId);
      return m;
   }

   /**
    * Null flags are rejected here, and the field is final, so getFlags, writeTo and toString never
    * see a null value.
    */
   public FlaggedPacket(byte[] aData, CodecContext aFlags) {
      super(aData);
      Assert.notNull(aFlags);
      flags = aFlags;
   }

   public CodecContext getFlags() {
      return flags;
   }

   /**
    * Flags go last so that readFrom can read them after the data block.
    */
   public void writeTo(OutputStream aOutputStream) throws IOException {
      super.writeTo(aOutputStream);
      flags.write(aOutputStream);
   }

   /**
    * Superclass text, then a decoded constant string, then the flags' own toString.
    */
   public String toString() {
      return (new StringBuffer()).append(super.toString()).append(strings).append(flags).toString();
   }

   /**
    * A one-char input is XORed with 0x2b; other inputs are returned as they are.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x2b;
      }

      return chars;
   }

   /**
    * Index mod 5 selects one of five XOR keys per char; the keys at indices 2 and 3 are equal. The
    * output is interned.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 87;
               break;
            case 1:
               factor = 80;
               break;
            case 2:
               factor = 22;
               break;
            case 3:
               factor = 22;
               break;
            default:
               factor = 43;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}
