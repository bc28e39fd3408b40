package com.elrorio.inet.mft.transport.web.tokens;

/**
 * Identifies the type of user interface.  Two predefined instances are provided.
 *
 * @see #HTML
 * @see #APPLET
 */
public class UiToken implements Token {

  public static final UiToken APPLET;


  public static final UiToken HTML;


  private String type;


  /**
   * Constructs a new UiToken with the specified ui type.
   *
   * @param type the string representation of the ui type.
   */
  public UiToken(String type) {
    this.type = type;
  }

  /**
   * Returns true if this token has the type of the HTML-based interface.
   *
   * @return true if this token has the type of the HTML-based interface.
   */
  public boolean isHtmlUi() {
    return HTML.type.equals(type);
  }

  /**
   * Returns true if this token has the type of the Applet-based interface.
   *
   * @return true if this token has the type of the Applet-based interface.
   */
  public boolean isAppletUi() {
    return APPLET.type.equals(type);
  }


  private static char[] toKeyedChars(String name) {
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'n';
    }
    return chars;
  }


  private static String decodeToString(char[] chars) {
    for (int len = chars.length, i = 0; len > i; len = len) {
      char decoded;
      switch (i % 5) {
        case 0:
          decoded = 31;
          break;
        case 1:
          decoded = 1;
          break;
        case 2:
          decoded = 78;
          break;
        case 3:
          decoded = 43;
          break;
        default:
          decoded = 'n';
      }
      chars[i] = (char) (chars[i] ^ decoded);
      i++;
    }
    return new String(chars).intern();
  }


  static {

    APPLET = new UiToken(decodeToString(toKeyedChars("")));
    HTML = new UiToken(decodeToString(toKeyedChars("")));
  }
}
