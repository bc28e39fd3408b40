/*
 * Decides when a dated log file is due for replacement. It reads a date back out of the file's
 * name and answers yes once a full day has passed since that date. LogRotationPolicy supplies the
 * directory and the names of new files.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DailyRotation extends LogRotationPolicy {

  public DailyRotation(String directory) {
    super(directory);
  }

  /**
   * Any parse failure, including a name that does not match datePattern, returns false, so such a
   * file never rotates. For example, a name that parses to 09:00 on some day is due once the clock
   * passes 09:00 on the next day.
   */
  public boolean shouldRotate(File file) {
    try {
      Calendar target = GregorianCalendar.getInstance();
      target.setTime(new SimpleDateFormat(datePattern).parse(file.getName()));
      target.add(Calendar.DAY_OF_YEAR, 1);
      return GregorianCalendar.getInstance().after(target);
    } catch (Exception e) {
      return false;
    }
  }

  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) chars[0] ^= '!';
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, length = chars.length; i < length; ++i) {
      chars[i] ^= (i % 5 == 0 ? '\n' :
          i % 5 == 1 ? '|' :
              i % 5 == 2 ? 'N' :
                  i % 5 == 3 ? '+' :
                      '!');
    }
    return new String(chars).intern();
  }

  private static final String datePattern = xorDecode(toXorChars(""));
}
