/*
 * Carries one int limit with a fallback of 1000. The field is written only by setValue, which the
 * one-argument constructor also uses. messages provides the assertion text at index 0 and the
 * toString result at index 1.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxIPConnectionsServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_VALUE = 1000;

    private int value;

    public MaxIPConnectionsServiceDescriptor(int value) {
        // Reusing the setter keeps the constructor under the same positive-value assertion.
        setValue(value);
    }

    public MaxIPConnectionsServiceDescriptor() {
    }

    public int getValue() {
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

    public String toString() {
        // The same interned String instance is returned on every call.
        return messages[1];
    }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // Only a single-char array is touched here; longer or empty input passes through unchanged.
      chars[0] ^= 0x44;
    }
    return chars;
  }

  // XOR-decodes the characters with a key cycling over five values
  private static String decodeString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 31; break;
        case 1: key = 121; break;
        case 2: key = 115; break;
        case 3: key = 6; break;
        default: key = 68; break;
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
