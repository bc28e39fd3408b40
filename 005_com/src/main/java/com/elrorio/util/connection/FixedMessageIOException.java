/*
 * StreamIOException whose message is fixed. The static initializer builds it once by XOR-ing each
 * character of a literal with a key chosen from the character's position modulo 7, then interns
 * the result. Every instance passes that same string to its superclass.
 */
package com.elrorio.util.connection;

public class FixedMessageIOException extends StreamIOException {

  private static final String MESSAGE;

  static {
    char[] chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 7) {
        case 0:
          key = 10;
          break;
        case 1:
          key = 15;
          break;
        case 2:
          key = 55;
          break;
        case 3:
          key = 36;
          break;
        case 4:
          key = 40;
          break;
        case 5:
          key = 107;
          break;
        default:
          key = 107;
          break;
      }
      chars[index] = (char)(chars[index] ^ (22 ^ key));
    }
    MESSAGE = new String(chars).intern();
  }

  public FixedMessageIOException() {
    super(MESSAGE);
  }
}
