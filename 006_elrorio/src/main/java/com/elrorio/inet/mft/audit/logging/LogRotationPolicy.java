/*
 * Base class for the rotation policies. It holds the log directory and builds the name of the next
 * log file. Each subclass supplies shouldRotate to say when the current file is due.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LogRotationPolicy implements LogStrategy {

  private final String directory;

  protected LogRotationPolicy(String directory) {
    // The directory is checked with Assert.isValidString before it is stored.
    Assert.isValidString(directory);
    this.directory = directory;
  }

  public String getDirectory() {
    return directory;
  }

  public File nextLogFile() {
    // Formats the current time with namingPatterns[0] and appends namingPatterns[1], placing the
    // file in the directory. A new SimpleDateFormat is made on each call because that class is not
    // thread-safe.
    return new File(directory, new SimpleDateFormat(namingPatterns[0]).format(new Date()) + namingPatterns[1]);
  }
    public static int flowCounter = 0;


  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) chars[0] ^= 81;
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, length = chars.length; i < length; ++i) {
      chars[i] ^= (i % 5 == 0 ? 90 :
          i % 5 == 1 ? 121 :
              i % 5 == 2 ? 14 :
                  i % 5 == 3 ? 28 :
                      81);
    }
    return new String(chars).intern();
  }

  private static final String[] namingPatterns = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
