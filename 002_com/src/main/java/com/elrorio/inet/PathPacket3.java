/*
 * A Message of type 19 that carries one non-null path string. The wire form is whatever
 * Message.writeTo emits, followed by the string. readFrom reads a strict unsigned id and then the
 * string, and sets the id after construction. accept passes the packet to a RequestVisitor, and
 * whatever Message that visitor returns becomes the result.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathPacket3 extends Message {

   /**
    * Holds the same value as the literal 19 passed to super in the constructor, so the two must be
    * changed together.
    */
   public static final int TYPE_PATH = 19;
   private final String path;
   private static final String strings = decryptString(toXorChars(""));

   public static Message readFrom(InputStream aInputStream) throws IOException {
      long messageId = UnsignedInt.readUIntStrict(aInputStream);
      Message p = new PathPacket3(BytesCodec2.readString(aInputStream));
      p.setMessageId(messageId);
      return p;
   }

   /**
    * Passes the type 19 up before checking the path, so a null path fails Assert.notNull after the
    * base object exists but before path is set.
    */
   public PathPacket3(String aPath) {
      super(19);
      Assert.notNull(aPath);
      path = aPath;
   }

   public String getPath() {
      return path;
   }

   public void writeTo(OutputStream aOutputStream) throws IOException {
      super.writeTo(aOutputStream);
      BytesCodec2.writeString(path, aOutputStream);
   }

   /**
    * A null visitor fails the assertion. A non-null visitor that is not a RequestVisitor throws
    * ClassCastException at the cast.
    */
   public Message accept(MessageVisitor4 aVisitor) throws IOException {
      Assert.notNull(aVisitor);
      return ((RequestVisitor) aVisitor).visit(this);
   }

   /**
    * The decoded prefix string followed by the raw path.
    */
   public String toString() {
      return (new StringBuffer()).append(strings).append(path).toString();
   }

   /**
    * An extra XOR with 0x7e applies only when the input is one char long.
    */
   private static char[] toXorChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x7e;
      }

      return chars;
   }

   /**
    * Five XOR keys rotate by index mod 5, and the decoded result is interned.
    */
   private static String decryptString(char[] stringEncrypted) {
      int size = stringEncrypted.length;
      for (int j = 0; size > j; j++) {
         int factor;
         switch (j % 5) {
            case 0:
               factor = 52;
               break;
            case 1:
               factor = 38;
               break;
            case 2:
               factor = 33;
               break;
            case 3:
               factor = 39;
               break;
            default:
               factor = 126;
         }

         stringEncrypted[j] = (char) (stringEncrypted[j] ^ factor);
      }

      return new String(stringEncrypted).intern();
   }
}
