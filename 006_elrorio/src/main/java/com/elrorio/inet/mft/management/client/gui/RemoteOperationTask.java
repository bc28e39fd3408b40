/*
 * Runs a ServerTask for a given host and path as a long-running management task, with a title from
 * a StringResource. execute starts the task and then checks that it succeeded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServerTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class RemoteOperationTask extends ManagementLongTask {

  private static final String title = xorToString(xorBytes(""));

  public RemoteOperationTask(EventContext parent, String host, String path) {
    super(parent, new StringResource(parent, title).toString(),
        new ServerTask(parent, host, path));
  }

  /**
   * start() runs first and assertSuccess() after it, so the success check happens only once the
   * run is finished.
   */
  public void execute() throws Throwable {
    start();
    assertSuccess();
  }

  private static char[] xorBytes(String s) { char[] cx = s.toCharArray();if (cx.length == 1) cx[0] ^= 0x44;return cx;}

  // Decodes a masked string constant.
  private static String xorToString(char[] cx) {
   // XORs each char with one of five keys picked by index mod 5, in place, and interns the result.
   int i = 0, j = cx.length;char[] chars = cx;
   for (i = 0; j > i;i++) {char c=chars[i];switch (i % 5) {
   case 0: c ^= 0x3c;break;case 1: c ^= 0x49;break;
   case 2: c ^= 0x7c;break;case 3: c ^= 0x6b;break;
   default: c ^= 0x44;break;
 }
  chars[i] = c;
}
return new String(chars).intern();}
}
