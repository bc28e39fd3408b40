/*
 * Exception type holding a path, with a message made of a fixed prefix followed by the path.
 */
package com.elrorio.inet.session;

public class PathEntry extends ErrorBase {
  private String path;

  public PathEntry(String path) {
    // A null path appears as the text "null" after the prefix.
    super(prefix + path);
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  private static final String prefix = decode(decodeChars(""));


  /**
   * Only a one-character input is XORed with 0x72.
   */
  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    if(c.length==1)c[0]^=0x72;
    return c;
  }

  /**
   * The key repeats every five characters: 0x3d, 0x48, 0x79, 0x35, 0x72. The result is interned.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x3d);
          break;
        case 1:
          c[i]=(char)(c[i]^0x48);
          break;
        case 2:
          c[i]=(char)(c[i]^0x79);
          break;
        case 3:
          c[i]=(char)(c[i]^0x35);
          break;
        default:
          c[i]=(char)(c[i]^0x72);
      }
    }
    return new String(c).intern();
  }

}
