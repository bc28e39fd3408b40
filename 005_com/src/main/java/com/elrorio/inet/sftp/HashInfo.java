/*
 * Pairs a hash algorithm name with the hash bytes, each passed to ArgChecks.produce before it is
 * stored; toString shows the bytes through Arrays.toString.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.ArgChecks;

import java.util.Arrays;

public class HashInfo
{
   public final String algorithmName;
   public final byte[] hash;

   public HashInfo(String algorithmName, byte[] hash)
   {
      ArgChecks.produce((Object) algorithmName);
      this.algorithmName = algorithmName;
      ArgChecks.produce(hash);
      // The array is stored by reference, so changes the caller makes to it afterwards show in
      // this object.
      this.hash = hash;
   }

   @Override
   public String toString()
   {
      return messages[1] + this.algorithmName + '\'' + messages[0] + Arrays.toString(this.hash) + '}';
   }

   private static final String[] messages;

   static
   {
      String[] array = new String[2];
      int index = 0;
      String encoded = "";
      int length = encoded.length();
      char delimiter = (char) 7;
      // Decodes the parts that toString uses: the first part is 7 chars long, each char is XORed
      // with 7 and the cycled key, and the char following a part gives the next length.
      for (int offset = -1; ; ) {
         offset++;
         String part = encoded.substring(offset, Math.min(offset + delimiter, encoded.length()));
         char[] chars = part.toCharArray();
         int limit = chars.length;
         for (int i = 0; i < limit; i++) {
            chars[i] = ((char) (chars[i] ^ 7 ^ "\133\172\175\124\113\143\172".charAt(i % 7)));
         }
         String decoded = (new String(chars)).intern();
         array[(index++)] = decoded;
         if ((offset += delimiter) >= length) {
            break;
         }
         delimiter = (char) encoded.charAt(offset);
      }
      messages = array;
   }
}
