package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;
import com.elrorio.util.StringTools;

public class TotalSessions
  extends AbstractMetrics
{
  private static final String NAME = decodeString(stringToChars(""));
  public static final String USER_KEY = decodeString(stringToChars(""));
  public static final String GENERAL_KEY = decodeString(stringToChars(""));
  
  public String getName()
  {
    return NAME;
  }
  
  public void update(Report report, LogRecord logRecord)
  {
    String event = logRecord.getEvent();
    // The choice is made on every call, so the same event can count for one report and not for
    // another, depending only on the report's username.
    String key = StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY;
    if (key.equalsIgnoreCase(event)) {
      value += 1L;
    }
  }
  
  public Object clone()
  {
    TotalSessions ts = new TotalSessions();
    ts.value = value;
    return ts;
  }
  
  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // Only one-character input is flipped here before decoding.
      chars[0] ^= 9;
    }
    return chars;
  }
  
  // Reverses the XOR obfuscation of the string constants.
  private static String decodeString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 50;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 14;
          break;
        default:
          key = 9;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
