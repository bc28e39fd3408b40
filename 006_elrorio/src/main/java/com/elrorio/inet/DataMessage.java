/*
 * A message that carries a byte payload after the base message fields. Both writeTo overloads let
 * the base class write its part first and then append the payload bytes as they are, with no
 * length of their own. accept hands the message to a visitor and returns that visitor's answer.
 */
package com.elrorio.inet;

import com.elrorio.inet.serial.PacketWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class DataMessage extends BaseMessage {
   private final byte[] data;
   private static final String strings = decodeString(xorDecode(""));

   public DataMessage(int messageType, byte[] data) {
      super(messageType);
      Assert.notNull(data);
      // The array is stored as given, not copied, so changes made through getData or by the caller
      // show in later writes.
      this.data = data;
   }

   public byte[] getData() {
      return this.data;
   }

   public void writeTo(OutputStream os) throws IOException {
      super.writeTo(os);
      // The order is fixed: base fields first, then the payload.
      os.write(this.data);
   }

   public void writeTo(PacketWriter writer) throws IOException {
      super.writeTo(writer);
      writer.writeBytes(this.data);
   }

   public boolean accept(MessageVisitor visitor) {
      return visitor.visit(this);
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      // toString gives a fixed prefix followed by the numeric type code, never the payload.
      buffer.append(strings);
      buffer.append(this.typeCode);
      return buffer.toString();
   }
   
   // Decodes an obfuscated string constant.
   private static char[] xorDecode(String key)
   {
      char[] chars = key.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char) (chars[0] ^ 17);
      }
      return chars;
   }
   
   private static String decodeString(char[] chars)
   {
      char[] decodKey = chars;
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         switch (i % 5)
         {
            case 0:
               decodKey[i] = (char) (decodKey[i] ^ 117);
               break;
            case 1:
               decodKey[i] = (char) (decodKey[i] ^ 67);
               break;
            case 2:
               decodKey[i] = (char) (decodKey[i] ^ 51);
               break;
            case 3:
               decodKey[i] = (char) (decodKey[i] ^ 111);
               break;
            default:
               decodKey[i] = (char) (decodKey[i] ^ 17);
         }
      }
      return new String(decodKey).intern();
   }
}
