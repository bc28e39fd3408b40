/*
 * Maps between UNIX file-type bits, the one-character type symbol that leads a permission string,
 * and a fixed set of shared FileType constants. Each constant pairs the type bits (bits 12 to 15
 * of a mode) with its symbol and a label that toString returns. fromMode masks a mode down to its
 * type bits and fromSymbol reads the first character of a permission string; both compare against
 * the constants in the same order and fall back to UNKNOWN. Labels and the assertion message are
 * built at class load through the two private char helpers at the end.
 */
package com.elrorio.inet.fs;

import com.elrorio.util.Assert;

/**
 * Specifies the type of file.
 */
public class FileType {

  /**
   * The constants are created in textual order during static initialisation, so the private
   * helpers they call must be static and must not depend on fields declared later.
   */
  public static final FileType FIFO = new FileType(0x1000, 'p', xorDecode(toXorChars("")));

  public static final FileType CHAR_DEVICE = new FileType(0x2000, 'c', xorDecode(toXorChars("")));

  public static final FileType DIRECTORY = new FileType(0x4000, 'd', xorDecode(toXorChars("")));

  public static final FileType BLOCK_DEVICE = new FileType(0x6000, 'b', xorDecode(toXorChars("")));

  public static final FileType REGULAR = new FileType(0x8000, '-', xorDecode(toXorChars("")));

  public static final FileType LINK = new FileType(0xA000, 'l', xorDecode(toXorChars("")));

  public static final FileType SOCKET = new FileType(0xC000, 's', xorDecode(toXorChars("")));

  /**
   * UNKNOWN has zero type bits and a blank symbol, yet it is also what both lookups return for any
   * value that matches none of the other seven constants.
   */
  public static final FileType UNKNOWN = new FileType(0x0000, ' ', xorDecode(toXorChars("")));

  /**
   * Mask for decoding the UNIX mode as a FileType.
   */
  protected static final int TYPE_MASK = 0xf000;

  /**
   * Type bits already in mode position, such as 0x4000 for a directory, so they can be ORed
   * straight into a full mode.
   */
  private final int bits;

  /**
   * First character of a listing-style permission string, for example 'd' in "drwxr-xr-x".
   */
  private final char symbol;

  /**
   * Text returned by toString; the constructor asserts it is non-null.
   */
  private final String label;

  //--------------------------------------------------------------------------

  /**
   * Returns the corresponding file type for a given UNIX mode.
   *
   * @param mode UNIX mode of a file
   * @return a non-<code>null</code> file type object
   */
  public static FileType fromMode(int mode) {
    // Keeps only bits 12 to 15, for example 0x41ED & 0xf000 = 0x4000, which then matches
    // DIRECTORY; 0xE000 matches no constant and yields UNKNOWN.
    int fileType = mode & TYPE_MASK;
    if (fileType == FIFO.getBits()) {
      return FIFO;
    } else if (fileType == CHAR_DEVICE.getBits()) {
      return CHAR_DEVICE;
    } else if (fileType == DIRECTORY.getBits()) {
      return DIRECTORY;
    } else if (fileType == BLOCK_DEVICE.getBits()) {
      return BLOCK_DEVICE;
    } else if (fileType == REGULAR.getBits()) {
      return REGULAR;
    } else if (fileType == LINK.getBits()) {
      return LINK;
    } else if (fileType == SOCKET.getBits()) {
      return SOCKET;
    } else {
      return UNKNOWN;
    }
  }

  /**
   * Returns the corresponding file type for a given permission string.
   *
   * @param permissions permission string
   * @return a non-<code>null</code> file type object
   */
  public static FileType fromSymbol(String permissions) {
    Assert.notNull(permissions);
    // charAt(0) below needs at least one character, so an empty string fails this assertion
    // instead of throwing an index exception.
    Assert.greater(permissions.length(), 0, emptyMessage);
    char ch0 = permissions.charAt(0);
    if (ch0 == FIFO.getSymbol()) {
      return FIFO;
    } else if (ch0 == CHAR_DEVICE.getSymbol()) {
      return CHAR_DEVICE;
    } else if (ch0 == DIRECTORY.getSymbol()) {
      return DIRECTORY;
    } else if (ch0 == BLOCK_DEVICE.getSymbol()) {
      return BLOCK_DEVICE;
    } else if (ch0 == REGULAR.getSymbol()) {
      return REGULAR;
    } else if (ch0 == LINK.getSymbol()) {
      return LINK;
    } else if (ch0 == SOCKET.getSymbol()) {
      return SOCKET;
    } else {
      return UNKNOWN;
    }
  }

  /**
   * Protected so subclasses can build further types, but fromMode and fromSymbol only ever return
   * the eight constants above.
   */
  protected FileType(int bits, char symbol, String label) {
    Assert.notNull(label);
    this.bits = bits;
    this.symbol = symbol;
    this.label = label;
  }

  //--------------------------------------------------------------------------

  public int getBits() {
    return this.bits;
  }

  public char getSymbol() {
    return this.symbol;
  }

  public String toString() {
    return label;
  }

  /**
   * Assertion message for fromSymbol; it is initialised after the constants, which is fine because
   * it is only read when fromSymbol runs.
   */
  private static final String emptyMessage = xorDecode(toXorChars(""));

  /**
   * A one-character input has that character XORed with a fixed key; any other length is passed
   * through unchanged.
   */
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'B';
    }
    return chars;
  }

  /**
   * XORs each character in place with a five-character key chosen by index modulo 5, then interns
   * the result so equal labels share one String instance.
   */
  private static String xorDecode(char[] chars) {
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
      result[i] ^= (0 == i % 5) ? 'g'
              : (1 == i % 5) ? '+'
              : (2 == i % 5) ? '{'
              : (3 == i % 5) ? 'h'
              : 'B';
    }
    return new String(result).intern();
  }

}
