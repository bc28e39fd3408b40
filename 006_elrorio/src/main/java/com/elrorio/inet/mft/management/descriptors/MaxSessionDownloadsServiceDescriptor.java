/*
 * Stores one int limit, reported as 1000 until a positive value is set. setValue is the sole
 * writer of the field and asserts the value against zero with messages[1]. toString returns
 * messages[0].
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionDownloadsServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_VALUE = 1000;

    private int value;

    public MaxSessionDownloadsServiceDescriptor(int value) {
        setValue(value);
    }

    public MaxSessionDownloadsServiceDescriptor() {
    }

    public int getValue() {
        // Example: after the no-argument constructor this yields 1000, and after setValue(5) it
        // yields 5.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
        Assert.greater(value, 0L, messages[1]);
        this.value = value;
    }

    public String toString() {
        return messages[0];
    }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x67;
    }
    return chars;
  }

  // XOR-decodes the characters with a key cycling over five values
  private static String decodeString(char[] chars) {
    // The key index i % 5 repeats every five chars, so chars 0 and 5 share a key.
    for (int i = 0, length = chars.length; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 124; break;
        case 1: key = 34; break;
        case 2: key = 73; break;
        case 3: key = 59; break;
        default: key = 103; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

    private static final String[] messages = {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };

}
