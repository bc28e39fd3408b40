/*
 * Exception type whose message wraps the given text between strings[1] and strings[0]. It also
 * keeps the text.
 */
package com.elrorio.inet.session;

public class TextError extends ErrorBase {
  private String text;

  public TextError(String text) {
    super(strings[1] + text + strings[0]);
    this.text = text;
  }

  public String getText() {
    return text;
  }



  private static final String[] strings =  {
    decode(decodeChars("")),decode(decodeChars(""))
  };

  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    // Only a one-character input is XORed with 0x71.
    if(c.length==1)c[0]^=0x71;
    return c;
  }

  /**
   * Each character is XORed with 0x20, 0x33, 0x2c, 0x0f or 0x71 according to its index mod 5, and
   * the result is interned.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x20);
          break;
        case 1:
          c[i]=(char)(c[i]^0x33);
          break;
        case 2:
          c[i]=(char)(c[i]^0x2c);
          break;
        case 3:
          c[i]=(char)(c[i]^0xf);
          break;
        default:
          c[i]=(char)(c[i]^0x71);
      }
    }
    return new String(c).intern();
  }
}
