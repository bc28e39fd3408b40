/*
 * Wraps one long size limit that reads as DEFAULT_VALUE while unset. setValue and the one-argument
 * constructor share a positive-value assertion, whose message, like the toString text, is taken
 * from messages.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileDownloadSizeServiceDescriptor implements ServiceDescriptor {

    /**
     * 10 * 1024 * 1024 is int arithmetic giving 10,485,760, which is then widened to long.
     */
    public static final long DEFAULT_VALUE = 10 * 1024 * 1024;

    private long value;

    public MaxFileDownloadSizeServiceDescriptor(long value) {
        setValue(value);
    }

    /**
     * value stays 0 here, and getValue maps that to the default.
     */
    public MaxFileDownloadSizeServiceDescriptor() {
    }

    public long getValue() {
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

    public String toString() {
        return messages[1];
    }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x22;
    }
    return chars;
  }

  // XOR-decodes the characters with a key cycling over five values
  private static String decodeString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 102; break;
        case 1: key = 35; break;
        case 2: key = 66; break;
        case 3: key = 29; break;
        default: key = 34; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // chars was changed in place by the loop above; intern returns the pooled copy of the result.
    return new String(chars).intern();
  }

    private static final String[] messages = {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };

}
