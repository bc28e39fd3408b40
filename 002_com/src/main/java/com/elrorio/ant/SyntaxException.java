/*
 * Checked exception for a parse failure in two modes: a plain message, or structured data holding
 * the parse state, the expected token sequences and the token names. For structured data,
 * getMessage builds the report on demand. The report first shows the tokens found after the
 * failure point with their line and column, then lists each expected sequence. escape keeps token
 * images printable.
 */
package com.elrorio.ant;


/**
 * SyntaxException is a class which represents a parse failure. The member
 * variables of this class may be used to access information about the
 * parse failure to facilitate error recovery.
 *
 * @see ParseState
 */
public class SyntaxException extends Exception {
  /**
   * Chooses between the plain message and the built report; every constructor sets it.
   */
  protected boolean structured;
  /**
   * ParseState representing the set of parse alternatives under which the
   * parse failure took place.
   *
   * @see ParseState
   */
  public ParseState origin;
  /**
   * The set of possible tokens that could occur at the point where the
   * recognition failed.
   */
  public int[][] tokenIndices;
  /** The set of token names for the lexical and syntactic entities. */
  public String[] tokenNames;
  /**
   * Separates report lines; falls back to "\n" when the system property is absent.
   */
  protected String lineSeparator=System.getProperty(strings[0],"\n");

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
   /* 17 */      decodeString(decodeChars("")),
   };

  /**
   * The empty message passed to super is never shown, because structured makes getMessage build
   * the report instead.
   */
  public SyntaxException(ParseState p, int[][] toks,String[] names) {
    super("");
    structured=true;
    origin=p;
    tokenIndices=toks;
    tokenNames=names;
  }

  public SyntaxException() {
    structured=false;
  }

  public SyntaxException(String msg) {
    super(msg);
    structured=false;
  }

  /**
   * The first loop writes each expected sequence as space-separated token names and tracks max,
   * the longest sequence length. The second loop starts at origin.next and appends up to max token
   * images, so with sequences of lengths 2 and 3 at most three found tokens appear. The reported
   * line and column come from origin.next, which therefore must not be null.
   */
  public String getMessage() {
    if (!structured)
      return super.getMessage();
    String predict="",options="";
    int max=0;
    int i=0;
    for( ;i<tokenIndices.length;++i) {
      if (max < tokenIndices[i].length)
        max=tokenIndices[i].length;
      for (int j=0;j<tokenIndices[i].length;++j)
        predict+=tokenNames[tokenIndices[i][j]]+" ";
      // A sequence whose last index is not 0 gets an extra strings[12] after its names.
      if (tokenIndices[i][tokenIndices[i].length-1] != 0)
        predict+=strings[12];
      predict+=lineSeparator+strings[17];
    }
    String found=strings[13];
    ParseState p=origin.next;
    for (i=0;i<max;++i) {
      if (i != 0)
        found+=" ";
      // Kind 0 ends the token chain: its name from tokenNames[0] is printed instead of an image,
      // and the scan stops.
      if (p.kind == 0) {
        found+=tokenNames[0];
        break;
      }
      found+=escape(p.image);
      p=p.next;
    }
    options+=found + strings[16]+origin.next.line + strings[11]+origin.next.column;
    options+=lineSeparator;
    // The heading differs for exactly one expected sequence and for several.
    if (tokenIndices.length == 1)
      options+=strings[15]+lineSeparator+strings[17];
    else
      options+=strings[14]+lineSeparator+strings[17];
    options+=predict;
    return options;
  }

  /** Escapes a string so it may be quoted and printed.*/
  protected String escape(String in) {
    // Same escaping rules as ParseError.escape, but as an instance method with this class's own
    // table indices.
    StringBuffer result=new StringBuffer();
    for (int i=0; i < in.length(); ++i) {
      switch (in.charAt(i)) {
        case '\t':
          result.append(strings[5]);
          break;
        case '\r':
          result.append(strings[10]);
          break;
        case '\f':
          result.append(strings[2]);
          break;
        case '\b':
          result.append(strings[7]);
          break;
        case '\\':
          result.append(strings[4]);
          break;
        case '"':
          result.append(strings[6]);
          break;
        case '\'':
          result.append(strings[9]);
          break;
        case '\n':
          result.append(strings[3]);
          break;
        case '\0':
          continue;
        default:
          char t=in.charAt(i);
          if ((t < (char)0x20) || (t > (char)0x7e)) {
            String latin1code=strings[1] + Integer.toString(t,16);
            result.append(strings[8] + latin1code.substring(latin1code.length()-4,latin1code.length()));
          }
          else
            result.append(t);
          break;
      }
    }
    return result.toString();
  }


   private static char[] decodeChars(String p)
       {
           char[] c = p.toCharArray();
           // Only one-character inputs are XORed here, with 0x5d; longer ones are left for
           // decodeString.
           if (c.length == 1)
               c[0] ^= 0x5d;
           return c;
       }


       // Reverses the XOR masking applied to the string constants.
       private static String decodeString(char[] p)
       {
           // Cycles through five keys by position and XORs each char of the passed array in place
           // before interning.
           int soff = 0;
           int slen = p.length;
           char[] e = p;

           for (int i = 0; i < slen; i++)
           {
               int key;

               switch (i % 5)
               {
                   case 0:
                       key = 0x3;
                       break;
                   case 1:
                       key = 0x45;
                       break;
                   case 2:
                       key = 0x4c;
                       break;
                   case 3:
                       key = 0xb;
                       break;
                   default:
                       key = 0x5d;
                       break;
               }

               e[i + soff] ^= key;
           }

           return new String(e).intern();
       }

}
