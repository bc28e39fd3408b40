/*
 * Holds one screen cell: a char, its CellAttributes and a tab-stop flag. The no-argument and char
 * constructors chain down to Cell(char, CellAttributes) and supply the shared default attributes.
 * When Terminal.getDefaultTerminalType() is non-null, the constructors return early, leaving the
 * value at zero and the attributes null. Null attributes or a null source cell are rejected with a
 * NullPointerException whose message comes from a table decoded at class load.
 */
package com.elrorio.inet.terminal;

public class Cell {
   private char value;
   private CellAttributes attributes;
   private boolean tabstop;
   /**
    * Index 0 is the message for a null source cell, index 1 for null constructor attributes, and
    * index 2 for a null argument to setAttributes.
    */
   private static final String[] messages = decodeMessages();

   public Cell(char ch, CellAttributes attr) {
      String terminalType = Terminal.getDefaultTerminalType();
      this.value = 0;
      this.tabstop = false;
      // The early return leaves attributes null, so getAttributes returns null until setAttributes
      // or reset is called.
      if (terminalType != null) {
         return;
      }
      if (attr == null) {
         try {
            throw new NullPointerException(messages[1]);
         } catch (NullPointerException e) {
            throw passThrough(e);
         }
      }

      this.value = ch;
      this.attributes = attr;
   }

   public Cell(char ch) {
      // Cells built this way share the single object returned by CellAttributes.getInstance().
      this(ch, CellAttributes.getInstance());
   }

   public Cell() {
      this((char)0);
   }

   /**
    * Copies the char and the attributes reference, so the new cell shares its CellAttributes
    * object with the source.
    */
   public Cell(Cell cell) {
      String terminalType = Terminal.getDefaultTerminalType();
      this.value = 0;
      this.tabstop = false;
      Cell target = cell;
      if (terminalType == null) {
         if (cell == null) {
            try {
               throw new NullPointerException(messages[0]);
            } catch (NullPointerException e) {
               throw passThrough(e);
            }
         }

         this.value = cell.value;
         this.attributes = cell.attributes;
         // On this path target becomes the new cell, so the tab-stop flag is copied as well.
         target = this;
      }
      target.tabstop = cell.tabstop;
   }

   /**
    * Restores the state that Cell() builds when no default terminal type is set: char zero, shared
    * default attributes and no tab stop.
    */
   public void reset() {
      this.value = 0;
      this.attributes = CellAttributes.getInstance();
      this.tabstop = false;
   }

   public char getValue() {
      return this.value;
   }

   public void setValue(char value) {
      this.value = value;
   }

   public CellAttributes getAttributes() {
      return this.attributes;
   }

   public void setAttributes(CellAttributes attributes) {
      // On rejection the previous attributes stay in place.
      if (attributes == null) {
         try {
            throw new NullPointerException(messages[2]);
         } catch (NullPointerException e) {
            throw passThrough(e);
         }
      }

      this.attributes = attributes;
   }

   public boolean isTabstop() {
      return this.tabstop;
   }

   public void setTabstop(boolean flag) {
      this.tabstop = flag;
   }

   private static NullPointerException passThrough(NullPointerException e) {
      return e;
   }

   // Unpacks the length-prefixed, XOR-masked message table.
   private static String[] decodeMessages() {
      String packed = "";
      // Three entries are expected: one message for each null check in this class.
      String[] decoded = new String[3];
      int count = 0;
      int offset = 0;
      // The first chunk has a fixed length of 31; each later chunk is preceded by a char holding
      // its length.
      int chunkLength = 31;
      while (true) {
         char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
         for (int i = 0; i < chars.length; i++) {
            // The key is 3 combined with a mask that repeats every seven chars, and the index
            // restarts at zero for each chunk.
            chars[i] = (char) (chars[i] ^ (3 ^ maskFor(i)));
         }
         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset >= packed.length()) {
            return decoded;
         }
         chunkLength = packed.charAt(offset);
         offset++;
      }
   }

   private static int maskFor(int index) {
      switch (index % 7) {
         case 0:
            return 103;
         case 1:
            return 32;
         case 2:
            return 85;
         case 3:
            return 45;
         case 4:
            return 114;
         case 5:
            return 119;
         default:
            return 24;
      }
   }
}
