/*
 * Exception type that keeps a name and a value. Its message joins them between two class-level
 * strings, in the order strings[1], name, strings[0], value.
 */
package com.elrorio.inet.session;

public class NameValuePair extends ErrorBase {
  private String name;
  private String value;

  public NameValuePair(String name, String value) {
    // String concatenation turns a null name or value into the text "null" in the message.
    super(strings[1] + name + strings[0] + value);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }



  private static final String[] strings =  {
    decode(decodeChars("")),decode(decodeChars(""))
  };

  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    // A single character is XORed with 0x68, and other lengths are returned untouched.
    if(c.length==1)c[0]^=0x68;
    return c;
  }

  /**
   * Each character is XORed with 0x24, 0x5c, 0x5e, 0x20 or 0x68, chosen by its index mod 5.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x24);
          break;
        case 1:
          c[i]=(char)(c[i]^0x5c);
          break;
        case 2:
          c[i]=(char)(c[i]^0x5e);
          break;
        case 3:
          c[i]=(char)(c[i]^0x20);
          break;
        default:
          c[i]=(char)(c[i]^0x68);
      }
    }
    return new String(c).intern();
  }
}
