package com.elrorio.inet.fs;

import com.elrorio.util.Assert;

/**
 * This class models a union of read, write, and execute permissions on
 * a given file.
 */
public final class PermissionTriad {

  private static final int READ_BIT = 4;

  private static final int WRITE_BIT = 2;

  private static final int EXEC_BIT = 1;

  private static final char READ_CHAR = 'r';

  private static final char WRITE_CHAR = 'w';

  private static final char EXEC_CHAR = 'x';

  private static final char NONE_CHAR = '-';

  private final boolean readable;

  private final boolean writable;

  private final boolean executable;


//-constructors----------------------------------------------------------------

  public PermissionTriad(boolean readable, boolean writable, boolean executable) {
    this.readable = readable;
    this.writable = writable;
    this.executable = executable;
  }

  /**
   * Creates a new permission object from a given integer mode.
   *
   * @param mode UNIX mode of the file
   */
  public PermissionTriad(int mode) {
    this.readable = ((mode & READ_BIT) != 0);
    this.writable = ((mode & WRITE_BIT) != 0);
    this.executable = ((mode & EXEC_BIT) != 0);
  }

  /**
   * Creates a new permission object. Expects a string in format: <access>
   * like this: <code>rwx</code><br> or <code>r--</code>
   *
   * @param permissions a non-<code>null</code> string
   */
  public PermissionTriad(String permissions) {
    Assert.notNull(permissions, strings[2]);
    Assert.greaterOrEqual(permissions.length(), 3, strings[0]);
    Assert.isTrue((permissions.charAt(0) == READ_CHAR ||
            permissions.charAt(0) == NONE_CHAR), strings[1] + permissions);
    Assert.isTrue((permissions.charAt(1) == WRITE_CHAR ||
            permissions.charAt(1) == NONE_CHAR), strings[1] + permissions);
    Assert.isTrue((permissions.charAt(2) == EXEC_CHAR ||
            permissions.charAt(2) == NONE_CHAR), strings[1] + permissions);

    this.readable = (permissions.charAt(0) == READ_CHAR);
    this.writable = (permissions.charAt(1) == WRITE_CHAR);
    this.executable = (permissions.charAt(2) == EXEC_CHAR);
  }

  private static final String[] strings = {
          xorDecode(toXorChars("")),
          xorDecode(toXorChars("")),
          xorDecode(toXorChars(""))
  };

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'u';
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
      result[i] ^= (0 == i % 5) ? '.'
              : (1 == i % 5) ? 'U'
              : (2 == i % 5) ? 'r'
              : (3 == i % 5) ? 'h'
              : 'u';
    }
    return new String(result).intern();
  }


//-getters---------------------------------------------------------------------

  public boolean getReadable() {
    return this.readable;
  }

  public boolean getWritable() {
    return this.writable;
  }

  public boolean getExecutable() {
    return this.executable;
  }

//-----------------------------------------------------------------------------

  /**
   * Answers an int representation of this permission
   *
   * @return an int in the range of 0..7
   */
  public int toBits() {
    int result = 0;
    if (this.readable) {
      result |= READ_BIT;
    }
    if (this.writable) {
      result |= WRITE_BIT;
    }
    if (this.executable) {
      result |= EXEC_BIT;
    }
    return result;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.readable ? READ_CHAR : NONE_CHAR);
    buffer.append(this.writable ? WRITE_CHAR : NONE_CHAR);
    buffer.append(this.executable ? EXEC_CHAR : NONE_CHAR);
    return buffer.toString();
  }

}
