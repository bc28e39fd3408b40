/*
 * An event that carries a directory path. navigate hands the event itself to a Navigator's
 * changeDir, and toString puts a fixed prefix in front of the path. The path is set only in the
 * constructor and has no setter.
 */
package com.elrorio.inet.ftp2;

public class DirectoryEntry extends BaseEvent {

    private String path;
    private static final String PREFIX = decodeString(decodeChars(""));

    public DirectoryEntry(Object source, String path) {
        super(source);
        this.path = path;
    }

    /**
     * A null navigator is ignored, so calling navigate without one does nothing and throws
     * nothing.
     */
    public void navigate(Navigator navigator) {
        if(navigator != null) {
            navigator.changeDir(this);
        }
    }

    public String getPath() {
        return path;
    }

    public String toString() {
        return new StringBuffer().append(PREFIX).append(path).toString();
    }
    
    private static char[] decodeChars(String pattern) {
      char[] temp = pattern.toCharArray();
      if (temp.length == 1) {
        temp[0] ^= '\u0016';
      }
      return temp;
    }
    
    private static String decodeString(char[] temp) {
      for (int i = 0, length = temp.length, decodeValue = '\u0016'; i < length; i++) {
        switch(i % 5) {
          case 0: decodeValue = '8'; break;
          case 1: decodeValue = 'P'; break;
          case 2: decodeValue = '<'; break;
          case 3: decodeValue = '0'; break;
          default: decodeValue = '\u0016';
        }
        temp[i] = (char)(temp[i] ^ decodeValue);
      }
      return new String(temp).intern();
    }

}
