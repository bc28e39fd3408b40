package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;

public class TotalFileAttachmentBytesSent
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
    long bytes = logRecord.getBytesSent();
    // Both tests must pass: a matching event with -1 bytes adds nothing, while a matching event
    // with 1200 bytes raises the total by 1200.
    if ((KEY.equalsIgnoreCase(event)) && (-1L != bytes)) {
      value += bytes;
    }
  }
  
  public Object clone()
  {
    TotalFileAttachmentBytesSent fa = new TotalFileAttachmentBytesSent();
    // Only the running total is copied into the fresh instance.
    fa.value = value;
    return fa;
  }
  
  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x18;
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
          key = 66;
          break;
        case 1:
          key = 104;
          break;
        case 2:
          key = 68;
          break;
        case 3:
          key = 70;
          break;
        default:
          key = 24;
          break;
      }
      // The XOR result fits back in a char, since both the character and the key lie within char
      // range.
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
