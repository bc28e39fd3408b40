/*
 * Long-running management task that wraps a ConnectTask built from a description and an info
 * string, titled by a StringResource looked up under a key built at class load. execute starts it
 * and asserts success, returning nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ConnectTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ServerConnectTask extends ManagementLongTask {
  private static final String title = xorToString(xorBytes(""));

  public ServerConnectTask(EventContext context, String description, String info) {
    super(context, new StringResource(context, title).toString(),
          new ConnectTask(context, description, info));
  }

  public void execute() throws Throwable {
    start();
    assertSuccess();
  }
  
  // Decodes an obfuscated string constant.
  private static char[] xorBytes(String raw) {
    char[] result = raw.toCharArray();

    if (result.length == 1) {
      result[0] ^= 'Z' ^ 'i';
    }
    return result;
  }

  /**
   * Each char is XORed in place with a key repeating every five positions (i % 5), then the result
   * is interned.
   */
  private static String xorToString(char[] raw) {
    int n = raw.length;
    for (int i = 0; i < n; ++i) {
      int c;
      switch (i % 5) {
        case 0:  c = 127; break;
        case 1:  c = 88; break;
        case 2:  c = 10; break;
        case 3:  c = 86; break;
        default: c = 51;
      }
      raw[i] ^= c;
    }
    return new String(raw).intern();
  }
}
