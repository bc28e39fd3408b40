/*
 * Exception type that carries a start and end integer. The two-argument constructor builds its
 * message from two class-level strings joined with the numbers. The three-argument constructor
 * takes a message from the caller.
 */
package com.elrorio.inet.session;

public class ByteRange extends ErrorBase {
  private final int start;
  private final int end;

  public ByteRange(int start, int end) {
    // The message is strings[1], then start, then strings[0], then end, so ByteRange(0, 99) yields
    // strings[1] + "0" + strings[0] + "99". The static array is set during class initialization,
    // which completes before any constructor runs.
    super(strings[1] + start + strings[0] + end);
    this.start = start;
    this.end = end;
  }

  public ByteRange(String message, int start, int end) {
    super(message);
    this.start = start;
    this.end = end;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }


  private static final String[] strings =  {
    decode(decodeChars("")),decode(decodeChars(""))
  };

  /**
   * Turns the text into a char array. Only a one-character input is changed: it is XORed with
   * 0x64.
   */
  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    if(c.length==1)c[0]^=0x64;
    return c;
  }

  /**
   * XORs each char in place with a key chosen by its index mod 5. For example, index 7 gives 7 % 5
   * = 2 and key 0x5f. The result is interned, so equal results share one String instance.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x15);
          break;
        case 1:
          c[i]=(char)(c[i]^0x2d);
          break;
        case 2:
          c[i]=(char)(c[i]^0x5f);
          break;
        case 3:
          c[i]=(char)(c[i]^0x3f);
          break;
        default:
          c[i]=(char)(c[i]^0x64);
      }
    }
    return new String(c).intern();
  }
}
