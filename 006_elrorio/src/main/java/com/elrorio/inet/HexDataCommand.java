/*
 * Adds a fourth non-null byte array to the three parameters that ThreeFieldMessage holds. The
 * parameter text is extended with a separator and a hex dump of that array, cut to the length that
 * limitLength returns.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

public final class HexDataCommand
  extends ThreeFieldMessage {

   //~ Instance Fields ************************************************************************************************************************************************

   private final byte[] extra;

   private static final String strings = decode(charsOf(""));

   //~ Constructors ***************************************************************************************************************************************************

   public HexDataCommand(Session associatedSession, byte[] firstParameter, byte[] secondParameter,
      byte[] thirdParameter, byte[] extra) {
      super(associatedSession, firstParameter, secondParameter, thirdParameter);

      // The null check runs after the superclass constructor, so the three parent parameters are
      // handled first.
      Assert.notNull(extra);
      this.extra = extra;
   }

   public byte[] getExtra() {
      // The stored reference is returned itself, with no copy.
      return extra;
   }

   public String getParametersString() {
      StringBuffer buf = new StringBuffer();
      buf.append(super.getParametersString());
      buf.append(strings);
      // The hex dump starts at offset 0 and covers limitLength(extra.length) bytes. limitLength is
      // inherited, so the cut-off for long arrays is set there.
      buf.append(new HexFormat().format(extra, 0, limitLength(extra.length)));
      return buf.toString();
   }
   
 private static char[] charsOf(String s) {
   char[] chars = s.toCharArray();
   // Only a one-character input is changed; any other length is returned as it is.
   if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 44);
   }

   return chars;
 }

 // XOR-decodes an obfuscated string constant
 private static String decode(char[] data) {
   char[] chars = data;

   // Each character is XORed with one of five key values chosen by its index modulo 5; the result
   // is interned.
   for (int i = 0; i < chars.length; i++) {
     char keyChar;
     switch (i % 5) {
     case 0:
       keyChar = 78;
       break;
     case 1:
       keyChar = 77;
       break;
     case 2:
       keyChar = 123;
       break;
     case 3:
       keyChar = 96;
       break;
     default:
       keyChar = 44;
     }

     chars[i] = (char) (chars[i] ^ keyChar);
   }

   return (new String(chars)).intern();
 }

}
