/*
 * Holds named byte values for carriage return, line feed, tab, space and several punctuation
 * characters, plus a CRLF string decoded at class load. The private constructor blocks
 * instantiation.
 */
package com.elrorio.inet.mime;

public class MimeConstants {
   public static final String CRLF;
   public static final byte CR = 13;
   public static final byte LF = 10;
   public static final byte TAB = 9;
   public static final byte SPACE = 32;
   public static final byte COLON = 58;
   public static final byte SEMI_COLON = 59;
   public static final byte EQUALS = 61;
   public static final byte QUESTION_MARK = 63;

   private MimeConstants() {
   }

   // Decodes the line separator constant.
   static {
      char[] chars = "".toCharArray();

      for (int index = 0; index < chars.length; ++index) {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 72;
               break;
            case 1:
               mask = 113;
               break;
            case 2:
               mask = 32;
               break;
            case 3:
               mask = 23;
               break;
            case 4:
               mask = 77;
               break;
            case 5:
               mask = 97;
               break;
            default:
               mask = 93;
         }

         // Each char is XORed with 120 combined with one of seven masks, picked by its index
         // modulo 7.
         chars[index] = (char)(chars[index] ^ (120 ^ mask));
      }

      // Interned, so equal string literals elsewhere share this instance.
      CRLF = new String(chars).intern();
   }
}
