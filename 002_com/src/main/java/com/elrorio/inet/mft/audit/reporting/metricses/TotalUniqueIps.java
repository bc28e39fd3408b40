package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.LogRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.HashSet;
import java.util.Set;

public class TotalUniqueIps
  implements Metrics
{
  private static final String NAME;
  public static final String USER_KEY = decodeString(stringToChars(""));
  public static final String GENERAL_KEY;
  private Set uniqueIps = new HashSet();
  
  /**
   * USER_KEY is already set inline before this block runs; GENERAL_KEY and NAME follow in textual
   * order.
   */
  static
  {
    GENERAL_KEY = decodeString(stringToChars(""));
    NAME = decodeString(stringToChars(""));
  }
  
  public String getName()
  {
    return NAME;
  }
  
  public long getValue()
  {
    return uniqueIps.size();
  }
  
  public Set getUniqueIps()
  {
    // Returns the live set, so changes made through it alter this metric's value.
    return uniqueIps;
  }
  
  public void setUniqueIps(Set value)
  {
    Assert.notNull(value);
    // The argument is copied, so later changes to the caller's set do not reach this metric.
    uniqueIps = new HashSet(value);
  }
  
  public void update(Report report, LogRecord logRecord)
  {
    String ip = logRecord.getIpAddress();
    String event = logRecord.getEvent();
    // Records without an address are ignored before any key is chosen.
    if (ip == null) {
      return;
    }
    String key = StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY;
    if (key.equalsIgnoreCase(event)) {
      // Adding an address already present leaves the size, and so the value, unchanged.
      uniqueIps.add(ip);
    }
  }
  
  public void reset()
  {
    uniqueIps.clear();
  }
  
  public Object clone()
  {
    TotalUniqueIps ti = new TotalUniqueIps();
    ti.uniqueIps.addAll(uniqueIps);
    return ti;
  }
  
  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x56;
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
          key = 58;
          break;
        case 1:
          key = 98;
          break;
        case 2:
          key = 55;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 86;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
