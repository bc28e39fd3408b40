/*
 * Message carrying one path string, with type code 16, that can be dispatched through
 * MessageVisitor4. readFrom reads a strict unsigned size and then the path, and rebuilds the
 * message with that size recorded through setSize. writeTo appends the path after the Message base
 * output, and toString puts a fixed label before the path.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage extends Message implements Visitable2 {

   private static final String strings = decode(toChars(""));


   /**
    * The size is read before the path; the private constructor then stores it, so instances built
    * by readFrom carry the size read from the stream.
    */
   public static Message readFrom(InputStream in) throws IOException {
      long size = UnsignedInt.readUIntStrict(in);
      String path = BytesCodec2.readString(in);
      return new PathMessage(size, path);
   }

   public static final int TYPE_CODE = 16;

   //data

   private final String path;

   /**
    * Delegates to the public constructor for the null check and type code before setting the size.
    */
   private PathMessage(long size, String path) {
      this(path);
      setSize(size);
   }

   public PathMessage(String path) {
      super(TYPE_CODE);
      Assert.notNull(path);
      this.path = path;
   }

   // operation

   public String getPath() {
      return path;
   }

   public void writeTo(OutputStream out) throws IOException {
      super.writeTo(out);
      BytesCodec2.writeString(path, out);
   }

   /**
    * Double dispatch: visitor.visit(this) picks the visitor's PathMessage overload at compile time
    * from the static type of this.
    */
   public Message accept(MessageVisitor4 visitor) throws IOException {
      Assert.notNull(visitor);
      return visitor.visit(this);
   }

   public String toString() {
      return strings + path;
   }

   // Recovers a masked string constant.
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x62;
      }
      return chars;
   }

   /**
    * XORs each character with a key chosen by index modulo 5 and interns the result.
    */
   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 76;
               break;
            case 1:
               key = 50;
               break;
            case 2:
               key = 23;
               break;
            case 3:
               key = 83;
               break;
            default:
               key = 98;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
