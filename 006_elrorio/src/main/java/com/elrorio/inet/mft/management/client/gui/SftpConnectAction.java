/*
 * Connects to an SFTP resource chosen in a ResourceSelector. The selection is checked first, and
 * when the descriptor uses credentials they are collected from a CredentialsDialog and written
 * into the descriptor. A ConnectTask then runs; success is shown as an information notification,
 * and any Throwable is reported through an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

final class SftpConnectAction extends ContextAction {

  private static final String name = unmask(toMaskedChars(""));
  private static final String description = unmask(toMaskedChars(""));
  private static final String successTitle = unmask(toMaskedChars(""));
  private static final String successMessage = unmask(toMaskedChars(""));
  private static final String label = unmask(toMaskedChars(""));
  private static final String hint = unmask(toMaskedChars(""));

  private final ResourceSelector resource;

  public SftpConnectAction(EventContext parent, ResourceSelector resource) {
    super(parent, name, description);
    Assert.notNull(resource);
    this.resource = resource;
  }

  public void actionPerformed(ActionEvent e) {
    // An invalid selection stops the action before the cast, so a descriptor is cast only after
    // isCorrect passes.
    if (!resource.isCorrect()) return;
    // The selector's resource must be an SftpResourceDescriptor, or this cast throws
    // ClassCastException.
    SftpResourceDescriptor descriptor = (SftpResourceDescriptor) resource.getResource();

    if (descriptor.getUsingCredentials()) {
      CredentialsDialog dialog = new CredentialsDialog(context);

      // A cancelled credentials dialog aborts the connect, and the descriptor keeps its earlier
      // username and password.
      if (showCredentialsDialog(dialog)) return;

      // The username comes from getPrimaryPath and the password from getSecondaryPath; these calls
      // change the descriptor held by the selector itself.
      descriptor.setUsername(dialog.getPrimaryPath());
      descriptor.setPassword(dialog.getSecondaryPath());
    }
    try {
      new ConnectTask(context, descriptor).execute();
      new Notification(context, successTitle, successMessage, JOptionPane.INFORMATION_MESSAGE)
          .show();
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  private boolean showCredentialsDialog(CredentialsDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static char[] toMaskedChars(String s) { char[] cx = s.toCharArray();if (cx.length == 1) cx[0] ^= 0x59;return cx;}

  // Decodes a masked string constant.
  private static String unmask(char[] cx) {
   // Five-key XOR by index mod 5, applied in place, and the result is interned.
   int i = 0, j = cx.length;char[] chars = cx;
   for (i = 0; j > i;i++) {char c=chars[i];switch (i % 5) {
   case 0: c ^= 0x48;break;case 1: c ^= 0x37;break;
   case 2: c ^= 0x9;break;case 3: c ^= 0x1b;break;
   default: c ^= 0x59;break;
 }
  chars[i] = c;
}
return new String(chars).intern();}
}
