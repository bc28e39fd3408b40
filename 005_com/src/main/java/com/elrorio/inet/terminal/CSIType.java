/*
 * Parses control sequences made of a two-char prefix, optional numeric parameters and a final
 * letter, through one shared instance. isComplete tells the caller when to stop collecting chars,
 * getCanonicalForm reduces a sequence to prefix plus final letter, and getParameters turns the
 * middle part into ints split on parameterDelim. When Terminal.getDefaultTerminalType() is
 * non-null, the parameter array is returned without parsing, so each slot keeps its default of
 * zero.
 */
package com.elrorio.inet.terminal;

import java.util.StringTokenizer;

public class CSIType implements SequenceType {
   /**
    * While the delimiter is empty, StringTokenizer treats nonempty parameter text as a single
    * token.
    */
   private String parameterDelim = "";
   private static final CSIType instance;
   private static final String shortSequenceMessage;
   private static final String emptyString = "";

   static {
      shortSequenceMessage = decodeMessage("");
      instance = new CSIType();
   }

   public static CSIType getInstance() {
      return instance;
   }

   private CSIType() {
   }

   @Override
   public boolean isComplete(StringBuffer sequence) {
      // Digits and separators are not letters, so the buffer keeps growing until a letter such as
      // H or m arrives.
      return Character.isLetter(sequence.charAt(sequence.length() - 1));
   }

   @Override
   public int[] getParameters(StringBuffer sequence) {
      // checkLength guarantees at least three chars, which keeps substring(2, length - 1) in
      // range.
      this.checkLength(sequence);
      String terminalType = Terminal.getDefaultTerminalType();
      String paramString = sequence.substring(2, sequence.length() - 1);
      if (terminalType == null) {
         if (paramString.length() == 0) {
            return new int[0];
         }
         // A leading non-digit marker is dropped; for example, "ESC[?25h" leaves "25" to parse.
         if (!Character.isDigit(paramString.charAt(0))) {
            paramString = paramString.substring(1, paramString.length());
         }
      } else if (paramString.length() == 0) {
         // fails on an empty parameter list
         paramString = paramString.substring(1, paramString.length());
      }

      StringTokenizer tokenizer = new StringTokenizer(paramString, this.parameterDelim);
      int numParams = tokenizer.countTokens();
      if (terminalType == null && numParams == 0) {
         return new int[]{Integer.parseInt(paramString)};
      } else {
         // For example, with delimiter ";" and "ESC[12;5H", the text "12;5" gives {12, 5}.
         int[] params = new int[numParams];

         for(int i = 0; tokenizer.hasMoreTokens() && terminalType == null; params[i++] = Integer.parseInt(tokenizer.nextToken())) {
         }

         return params;
      }
   }

   @Override
   public String getCanonicalForm(StringBuffer sequence) {
      this.checkLength(sequence);
      // For example, "ESC[12;5H" becomes "ESC[H", so sequences differing only in parameters share
      // one form.
      return sequence.substring(0, 2) + sequence.charAt(sequence.length() - 1);
   }

   public void setParameterDelim(String delim) {
      // A null delimiter is rejected with a NullPointerException, and the old delimiter stays.
      if (delim == null) {
         try {
            throw new NullPointerException();
         } catch (NullPointerException e) {
            throw passThrough(e);
         }
      } else {
         this.parameterDelim = delim;
      }
   }

   /**
    * Sequences shorter than three chars raise IllegalArgumentException, and a null sequence's
    * NullPointerException is rethrown unchanged.
    */
   private void checkLength(StringBuffer sequence) {
      try {
         if (sequence.length() < 3) {
            throw new IllegalArgumentException(shortSequenceMessage);
         }
      } catch (NullPointerException e) {
         throw passThrough(e);
      }
   }

   /**
    * Returns its argument so callers can write "throw passThrough(e)".
    */
   private static NullPointerException passThrough(NullPointerException e) {
      return e;
   }

   // Removes the XOR mask from an embedded string.
   private static String decodeMessage(String encoded) {
      // Each char is XORed with 41 combined with a mask that cycles every seven positions.
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         chars[i] = (char) (chars[i] ^ (41 ^ maskFor(i)));
      }
      return new String(chars).intern();
   }

   private static int maskFor(int index) {
      switch (index % 7) {
         case 0:
            return 4;
         case 1:
            return 98;
         case 2:
            return 69;
         case 3:
            return 35;
         case 4:
            return 18;
         case 5:
            return 79;
         default:
            return 87;
      }
   }
}
