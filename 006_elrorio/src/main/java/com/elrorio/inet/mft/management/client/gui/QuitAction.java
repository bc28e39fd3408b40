/*
 * Asks the user to confirm and then exits the application. On exit it sends a QuitMsg over the
 * current client session and closes that session. Any exception while fetching the session,
 * sending or closing is ignored, so System.exit(0) runs in every case once the user has confirmed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class QuitAction extends ContextAction {

  public static final String name = unmask(toMaskedChars(""));
  private static final String description = unmask(toMaskedChars(""));
  public static final String confirmTitle = unmask(toMaskedChars(""));
  public static final String confirmMessage = unmask(toMaskedChars(""));

  public QuitAction(EventContext parent) {
    super(parent, name, description);
    // Binds Alt+X as the keyboard shortcut.
    setAccelerator(KeyEvent.VK_X, ActionEvent.ALT_MASK);
  }

  public void actionPerformed(ActionEvent e) {
    if (!confirmQuit()) return;

    try {
      // The message is sent before the session is closed; if fetch or send throws, close is
      // skipped and the application still exits.
      Session session = new ClientSession(context).fetch().getSession();
      QuitMsg.createOutgoing(session).send();
      session.close();
    } catch (Exception ignore) {
    }
    System.exit(0);
  }

  private boolean confirmQuit() {
    return new Confirmation(context, confirmTitle, confirmMessage).show();
  }

  private static char[] toMaskedChars(String s) { char[] cx = s.toCharArray();if (cx.length == 1) cx[0] ^= 0x55;return cx;}

  // Decodes a masked string constant.
  private static String unmask(char[] cx) {
   // Same five-key XOR loop as the other classes, using this class's keys.
   int i = 0, j = cx.length;char[] chars = cx;
   for (i = 0; j > i;i++) {char c=chars[i];switch (i % 5) {
   case 0: c ^= 0x66;break;case 1: c ^= 0x73;break;
   case 2: c ^= 0x32;break;case 3: c ^= 0x65;break;
   default: c ^= 0x55;break;
 }
  chars[i] = c;
}
return new String(chars).intern();}
}
