package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TotalFileAttachmentBytesReceived
  extends AbstractMetrics
{
  public static final String KEY = decodeString(stringToChars(""));
  private static final String NAME = decodeString(stringToChars(""));
  
  public String getName()
  {
    return NAME;
  }
  
  public void update(Report report, LogRecord logRecord)
  {
    String event = logRecord.getEvent();
    long bytes = logRecord.getBytesReceived();
    // A count of -1 is skipped, so it never lowers the total; a matching record of 500 bytes adds
    // 500.
    if ((KEY.equalsIgnoreCase(event)) && (-1L != bytes)) {
      value += bytes;
    }
  }
  
  public Object clone()
  {
    TotalFileAttachmentBytesReceived fab = new TotalFileAttachmentBytesReceived();
    fab.value = value;
    return fab;
  }
  
  private static char[] stringToChars(String s)
  {
    // toCharArray returns a new array, so decodeString can rewrite it in place without touching
    // the source string.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x14;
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
          key = 8;
          break;
        case 1:
          key = 80;
          break;
        case 2:
          key = 100;
          break;
        case 3:
          key = 41;
          break;
        default:
          key = 20;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
