/*
 * Action that saves a service from an editor form. It first checks the form and stops if the form
 * is not correct. It then asks for credentials in a CredentialsDialog and starts a
 * ServiceStartTask2 with the form's descriptor and those credentials, waiting for it to finish.
 * Success is announced with a notification, and any Throwable becomes an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class SaveServiceAction extends ContextAction
{

  private static final String name;
  private static final String description;
  private static final String message;
  private static final String title;
  private final ServiceEditor form;
  static
  {
    title = decode(toChars(""));
    name = decode(toChars(""));
    message = decode(toChars(""));
    description = decode(toChars(""));
  }
  
  public SaveServiceAction(EventContext context, ServiceEditor form)
  {
    super(context, name, description);
    Assert.notNull(form);
    this.form = form;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Returns without prompting for credentials, so an invalid form never reaches the service
    // task.
    if (!form.isCorrect()) {
      return;
    }
    // The descriptor is captured before the credentials dialog opens.
    ServiceDescriptor descriptor = form.getDescriptor();
    CredentialsDialog dialog = new CredentialsDialog(context);
    // runDialog returns true when the user cancels, which ends the action with nothing started.
    if (runDialog(dialog)) {
      return;
    }
    // The dialog's primary and secondary paths are used as the user name and the password.
    String username = dialog.getPrimaryPath();
    String password = dialog.getSecondaryPath();
    try {
      ServiceStartTask2 task = new ServiceStartTask2(context, descriptor, username, password);
      // The success notification appears only after the task has finished without throwing.
      task.startAndWait();
      new Notification(context, message, title, 1).show();
    } catch (Throwable error) {
      new ErrorEvent(context, error, true).fire();
    }
  }

  /**
   * Shows the dialog, disposes it once setVisible returns, and reports whether it was canceled.
   */
  private boolean runDialog(CredentialsDialog dialog)
  {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static String decode(char enc[])
  {
    for (int i = 0; i < enc.length; i++)
      enc[i] ^= i % 5 == 0 ? 'r' : i % 5 == 1 ? 'I' : i % 5 == 2 ? '*' : i % 5 == 3 ? 'o' : 'G';

    return (new String(enc)).intern();
  }

  private static char[] toChars(String s)
  {
    char ret[] = s.toCharArray();
    if (ret.length == 1)
      ret[0] ^= 0x47;
    return ret;
  }
}
