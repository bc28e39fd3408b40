/*
 * Singleton CharacterSet that swaps characters at or above 0x5f for entries of a lookup table
 * indexed by their distance from 0x5f, leaving other characters unchanged.
 */
package com.elrorio.inet.terminal;

public class SpecialGraphic implements CharacterSet {

   private static final SpecialGraphic instance = new SpecialGraphic();
   private static final int charOffset = 0x5f;
   private final char[] table = {
   };

   public static SpecialGraphic getInstance() {
      return instance;
   }

   private SpecialGraphic() {
   }

   public char encode(char ch) {
      boolean b = Terminal.disabled;
      int n1 = 0;
      // Offset from 0x5f: ch 0x60 gives 1 and so table[1], if the table is that long; characters
      // below 0x5f give a negative offset and return unchanged.
      int n2 = ch - 0x5f;
      if (!b) {
         if (n1 > n2) {
            return ch;
         }
         n1 = n2;
         if (b) {
            return (char) n1;
         }
         n2 = table.length;
      }
      return (n1 < n2) ? table[ch - 0x5f] : ch;
   }
}
