/*
 * Resolves a destination path against a current path. A destination judged absolute by isAbsolute
 * is kept as given, and any other is passed to PathUtils.resolve. An empty result becomes "/".
 */
package com.elrorio.inet.session;

import com.elrorio.inet.vfs.PathUtils;

public class PathUtil {
   public static final String SEPARATOR = "/";

  private static final String EXCLUDED_PREFIX;
  private static final String CURRENT_DIR = ".";

  /**
   * A null destinationPath throws NullPointerException inside isAbsolute. For example, "./a" is
   * never treated as absolute, so it always goes to PathUtils.resolve.
   */
  public static String resolve(String currentPath, String destinationPath) {
    String resolved = isAbsolute(destinationPath) ? destinationPath :  PathUtils.resolve(currentPath, destinationPath);
    return resolved.length() > 0 ? resolved : PathUtil.SEPARATOR;
  }

  public static String normalize(String path) {
    return PathUtils.getName(path);
  }


  /**
   * A path counts as absolute if it starts with "/", starts with a letter and a colon such as
   * "C:x", starts with strings[0], or contains strings[1]. It does not count if it also starts
   * with EXCLUDED_PREFIX or with ".".
   */
  private static boolean isAbsolute(String path) {
    boolean slashPrefix = path.startsWith(SEPARATOR);
    boolean deviceSpec = path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
    boolean startsWithMarker = path.startsWith(strings[0]);
    boolean containsMarker = path.indexOf(strings[1]) >= 0;
    boolean startsWithExcluded = path.startsWith(EXCLUDED_PREFIX);
    boolean startPoint = path.startsWith(CURRENT_DIR);
    return (slashPrefix || deviceSpec || startsWithMarker || containsMarker) && !startsWithExcluded && !startPoint;
  }

  /**
   * Strips the parent's length from the front, then one leading separator. For example, parent
   * "/a" and entry "/a/b" give "/b" and then "b". An entry shorter than the parent throws
   * StringIndexOutOfBoundsException.
   */
  @SuppressWarnings( {"UnusedDeclaration"})   
  private static String relativize(String parent, String entry) {
    String relativeEntry = entry.substring(parent.length());
    if (relativeEntry.startsWith(SEPARATOR)) {
      relativeEntry = relativeEntry.substring(SEPARATOR.length());
    }
    return relativeEntry;
  }

  /**
   * Adds a separator only when the parent lacks one, so both "/a" and "/a/" joined with "b" give
   * "/a/b".
   */
  private static String join(String parent, String entry) {
    if (!parent.endsWith(SEPARATOR)) {
      parent += SEPARATOR;
    }
    return parent + entry;
  }


  private static final String[] strings;

  static {
    // The static block assigns both constants during class initialization, before isAbsolute can
    // run.
    EXCLUDED_PREFIX = decode(decodeChars(""));
    strings = new String[] {
      decode(decodeChars("")),decode(decodeChars(""))
    };
  }

  /**
   * A single character is XORed with 0x30.
   */
  private static char[] decodeChars(String s){
    char[] c = s.toCharArray();
    if(c.length==1)c[0]^=0x30;
    return c;
  }

  /**
   * Keys 0x6a, 0x49, 0x09, 0x59 and 0x30 cycle by index mod 5.
   */
  private static String decode(char[] c){
    int l = c.length;
    for(int i=0;l>i;i++){
      switch(i%5){
        case 0:
          c[i]=(char)(c[i]^0x6a);
          break;
        case 1:
          c[i]=(char)(c[i]^0x49);
          break;
        case 2:
          c[i]=(char)(c[i]^0x9);
          break;
        case 3:
          c[i]=(char)(c[i]^0x59);
          break;
        default:
          c[i]=(char)(c[i]^0x30);
      }
    }
    return new String(c).intern();
  }
}
