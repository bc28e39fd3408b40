/*
 * Defines message type 60, which carries an algorithm name and the bytes of a public key. writeTo
 * writes the base fields and then two length-framed blocks through BytesCodec2, the algorithm text
 * first and then the key. readFrom reads the same two blocks in the same order and builds a new
 * message. Both directions convert the algorithm with the charset named by strings[0]. toString
 * prints the name and the key bytes, or only the first byte when ProtocolFlags.compact is set.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyMessage extends BaseMessage {
   public static final int TYPE_ID = 60;
   private final String algorithm;
   private final byte[] publicKey;

   private static final String[] strings;
   static {
      strings = new String[]{
          decodeString(xorDecode("")), 
          decodeString(xorDecode("")), 
          decodeString(xorDecode("")), 
          decodeString(xorDecode(""))};
   }

   public static PublicKeyMessage readFrom(InputStream is) throws IOException {
      Assert.notNull(is);
      // Reads only the two blocks; the base fields must already have been taken from the stream,
      // and the order must match writeTo.
      String algorithm = new String(BytesCodec2.readBlock(is), strings[0]);
      byte[] publicKey = BytesCodec2.readBlock(is);
      return new PublicKeyMessage(algorithm, publicKey);
   }

   public PublicKeyMessage(String algorithm, byte[] publicKey) {
      super(60);
      Assert.notNull(algorithm);
      Assert.notNull(publicKey);
      this.algorithm = algorithm;
      // Both values are stored as given; the key array is not copied, so later changes to it are
      // visible here.
      this.publicKey = publicKey;
   }

   public String getAlgorithm() {
      return this.algorithm;
   }

   public byte[] getPublicKey() {
      return this.publicKey;
   }

   public void writeTo(OutputStream os) throws IOException {
      super.writeTo(os);
      // The same charset as in readFrom must be used, or the algorithm name will not come back
      // unchanged.
      BytesCodec2.writeBlock(this.algorithm.getBytes(strings[0]), os);
      BytesCodec2.writeBlock(this.publicKey, os);
   }

   public String toString() {
      boolean compact = ProtocolFlags.compact;
      StringBuffer buffer = new StringBuffer();
      buffer.append(strings[2]);
      buffer.append(strings[1]).append(this.algorithm);
      buffer.append(strings[3]);

      // Each byte is printed as a signed decimal and a space, so a key of 0xFF, 0x01 gives "-1 1
      // ".
      for(int i = 0; i < this.publicKey.length; ++i) {
         buffer.append(this.publicKey[i]).append(' ');
         // In compact mode the loop stops after the first byte; an empty key prints no bytes at
         // all.
         if (compact) {
            break;
         }
      }

      return buffer.toString();
   }
   
   // Decodes an obfuscated string constant.
   private static char[] xorDecode(String key)
   {
      char[] chars = key.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char) (chars[0] ^ 79);
      }
      return chars;
   }
   
   private static String decodeString(char[] chars)
   {
      char[] decodKey = chars;
      // Each char is XORed in place with the key picked by its index mod 5; for example, index 4
      // uses 79.
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         switch (i % 5)
         {
            case 0:
               decodKey[i] = (char) (decodKey[i] ^ 11);
               break;
            case 1:
               decodKey[i] = (char) (decodKey[i] ^ 97);
               break;
            case 2:
               decodKey[i] = (char) (decodKey[i] ^ 10);
               break;
            case 3:
               decodKey[i] = (char) (decodKey[i] ^ 28);
               break;
            default:
               decodKey[i] = (char) (decodKey[i] ^ 79);
         }
      }
      return new String(decodKey).intern();
   }
}
