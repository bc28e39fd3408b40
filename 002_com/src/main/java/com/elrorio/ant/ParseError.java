/*
 * Unchecked error for a parse problem that records a column and can build its message from the
 * expected and actual token kinds, a level, the offending image and the character read.
 * formatMessage assembles the text from the string table and uses escape to keep the image and
 * character printable. Because it extends Error, callers need not declare it.
 */
package com.elrorio.ant;

public class ParseError extends Error {
    /**
     * Four levels, 0 to 3; formatMessage prints the level only as a plain number.
     */
    static final int LEVEL_LOW = 0;
    static final int LEVEL_MEDIUM = 1;
    static final int LEVEL_HIGH = 2;
    static final int LEVEL_CRITICAL = 3;
    /**
     * Set by the two-argument constructor and the one that delegates to it; the no-argument
     * constructor leaves it 0.
     */
    int column;

     private static final String[] strings = {
     /* 0 */      decodeString(decodeChars("")),
     /* 1 */      decodeString(decodeChars("")),
     /* 2 */      decodeString(decodeChars("")),
     /* 3 */      decodeString(decodeChars("")),
     /* 4 */      decodeString(decodeChars("")),
     /* 5 */      decodeString(decodeChars("")),
     /* 6 */      decodeString(decodeChars("")),
     /* 7 */      decodeString(decodeChars("")),
     /* 8 */      decodeString(decodeChars("")),
     /* 9 */      decodeString(decodeChars("")),
     /* 10 */      decodeString(decodeChars("")),
     /* 11 */      decodeString(decodeChars("")),
     /* 12 */      decodeString(decodeChars("")),
     /* 13 */      decodeString(decodeChars("")),
     /* 14 */      decodeString(decodeChars("")),
     /* 15 */      decodeString(decodeChars("")),
     /* 16 */      decodeString(decodeChars("")),
     };

    /** Escapes a string so it may be quoted and printed.*/
    protected static final String escape(String in) {
      // Tab, CR, FF, backspace, backslash, both quotes and newline get fixed replacements. Other
      // characters below 0x20 or above 0x7e become a prefix plus the last four characters of
      // strings[8] joined with the lowercase hex code, so 0xe9 contributes "e9".
      StringBuffer result=new StringBuffer();
      for (int i=0; i < in.length(); ++i) {
        switch (in.charAt(i)) {
          case '\t':
            result.append(strings[10]);
            break;
          case '\r':
            result.append(strings[14]);
            break;
          case '\f':
            result.append(strings[12]);
            break;
          case '\b':
            result.append(strings[11]);
            break;
          case '\\':
            result.append(strings[16]);
            break;
          case '"':
            result.append(strings[9]);
            break;
          case '\'':
            result.append(strings[15]);
            break;
          case '\n':
            result.append(strings[7]);
            break;
          case '\0':
            // continue skips the append, so NUL characters disappear from the output.
            continue;
          default:
            char t=in.charAt(i);
            if ((t < (char)0x20) || (t > (char)0x7e)) {
              String latin1code=strings[8] + Integer.toString(t,16);
              result.append(strings[13] + latin1code.substring(latin1code.length()-4,latin1code.length()));
            }
            else
              result.append(t);
            break;
        }
      }
      return result.toString();
    }

    /**
     * When unknownSet is true, a fixed text replaces the character. Otherwise the escaped
     * character is followed by its numeric code; for example, 'A' shows as A and 65.
     */
    protected static String formatMessage(boolean unknownSet, int expect, int got, int level, String image, char literal) {
      String sgot=unknownSet ? strings[4] : escape(String.valueOf(literal)) + strings[5] + (int)literal + strings[2];
      return strings[0] + got + strings[1] + level + strings[3] + sgot + strings[6] + escape(image);
    }
    public String getMessage() {
      return super.getMessage();
    }

    public ParseError() {}

    public ParseError(String s, int column) {
      super(s);
      this.column=column;
    }

    /**
     * Formats the message first, then delegates, so column is stored exactly as in the
     * two-argument form.
     */
    public ParseError(boolean unknownSet, int expect, int got, int level, String image, char literal, int column) {
      this(formatMessage(unknownSet,expect,got,level,image,literal),column);
    }


   private static char[] decodeChars(String p)
       {
           char[] c = p.toCharArray();
           // A single-character input gets its char XORed with 0x47; anything else passes through
           // unchanged.
           if (c.length == 1)
               c[0] ^= 0x47;
           return c;
       }


       // Reverses the XOR masking applied to the string constants.
       private static String decodeString(char[] p)
       {
           // Same five-position key cycle as in the other classes, with this class's own keys; the
           // input array is overwritten in place.
           int soff = 0;
           int slen = p.length;
           char[] e = p;

           for (int i = 0; i < slen; i++)
           {
               int key;

               switch (i % 5)
               {
                   case 0:
                       key = 0x20;
                       break;
                   case 1:
                       key = 0x5;
                       break;
                   case 2:
                       key = 0x6e;
                       break;
                   case 3:
                       key = 0x41;
                       break;
                   default:
                       key = 0x47;
                       break;
               }

               e[i + soff] ^= key;
           }

           return new String(e).intern();
       }

}
