/*
 * Keeps a single long limit, 10,485,760 by default, that setValue checks for being positive. The
 * constructor with an argument delegates to that setter. messages[1] serves as the assertion text
 * and messages[0] as the toString result.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileUploadSizeServiceDescriptor implements ServiceDescriptor {

    public static final long DEFAULT_VALUE = 10 * 1024 * 1024;

    private long value;

    public MaxFileUploadSizeServiceDescriptor(long value) {
        setValue(value);
    }

    public MaxFileUploadSizeServiceDescriptor() {
    }

    public long getValue() {
        // A stored 0 comes only from the no-argument constructor, since setValue asserts value >
        // 0.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[1]);
        this.value = value;
    }

    public String toString() {
        return messages[0];
    }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 1;
    }
    return chars;
  }

  // XOR-decodes the characters with a key cycling over five values
  private static String decodeString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 59; break;
        case 1: key = 30; break;
        case 2: key = 18; break;
        case 3: key = 87; break;
        default: key = 1; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

    /**
     * Initialized while the class loads, so instance methods already see both entries.
     */
    private static final String[] messages = {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };

}
