/*
 * Counts log records whose event equals KEY, ignoring case, adding one to the inherited value for
 * each match. NAME and KEY are built once when the class loads, each by passing a string through
 * stringToChars and then decodeString.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TotalExternalDownloads
  extends AbstractMetrics
{
  private static final String NAME = decodeString(stringToChars(""));
  public static final String KEY = decodeString(stringToChars(""));
  
  public String getName()
  {
    return NAME;
  }
  
  public void update(Report report, LogRecord logRecord)
  {
    String event = logRecord.getEvent();
    // A null event never matches, because equalsIgnoreCase returns false for null.
    if (KEY.equalsIgnoreCase(event)) {
      value += 1L;
    }
  }
  
  public Object clone()
  {
    // The new instance starts from the current count and then counts on its own.
    TotalExternalDownloads td = new TotalExternalDownloads();
    td.value = value;
    return td;
  }
  
  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x47;
    }
    return chars;
  }
  
  // Reverses the XOR obfuscation of the string constants.
  private static String decodeString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key repeats every five characters: index 7 gives 7 % 5 = 2, so key 66.
      switch (i % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 116;
          break;
        default:
          key = 71;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
