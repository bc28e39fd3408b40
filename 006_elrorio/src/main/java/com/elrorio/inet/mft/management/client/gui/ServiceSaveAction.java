/*
 * Context action that saves the service edited in a ServiceTab. On each action it first checks
 * that the loaded ValidatingEditor accepts the descriptor's class. It then opens an
 * ActionTransaction for the item, runs ServiceStartTask3 with the descriptor and waits for it,
 * refreshes the tab's descriptor and finishes the transaction. Any Throwable along the way is
 * fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceSaveAction extends ContextAction {
  private final ServiceTab owner;
  /**
   * Four strings built at class load: the action's name and description, then the title and
   * message of the type-error notification.
   */
  private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

  public ServiceSaveAction(EventContext context, ServiceTab owner) {
    super(context, strings[0], strings[1]);
    Assert.notNull(owner);
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event) {
    try {
      // The type check runs first, so no transaction is opened for a descriptor class the editor
      // rejects.
      if (!checkDescriptorType()) {
        return;
      }
      ActionTransaction transaction = new ActionTransaction(context, owner.getItemName());
      // When begin returns false the save stops quietly, without an error.
      if (!transaction.begin()) {
        return;
      }
      ServiceDescriptor descriptor = owner.getDescriptor();
      if (descriptor == null) {
        return;
      }
      // updateDescriptor and finish run only if this task completes without throwing.
      new ServiceStartTask3(context, owner.getItemName(), descriptor).runAndWait();
      owner.updateDescriptor();
      transaction.finish();
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  private boolean checkDescriptorType() throws Throwable {
    ValidatingEditor editor = ValidatingEditor.load(context);
    ServiceDescriptor descriptor = owner.getDescriptor();
    // The descriptor is dereferenced here, so a null from getDescriptor throws
    // NullPointerException, which actionPerformed catches as a Throwable.
    if (!editor.hasClass(descriptor.getClass())) {
      showTypeError(descriptor.toString(), editor.getLicense().getType());
      return false;
    }
    return true;
  }

  private void showTypeError(String descriptorName, String typeName) {
    // The descriptor's text and the license type are passed as message arguments, in that order.
    new Notification(context, strings[2], strings[3]).show(new Object[]{descriptorName, typeName});
  }

  /**
   * Only a one-character array gets the extra XOR with 46.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 46;
    }
    return chars;
  }

  /**
   * XORs in place with keys 114, 105, 100, 13, 46 by index mod 5, and interns the result.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    char[] result = chars;
    for (int i = 0; (length = length) > i; i++) {
      char[] target = result;
      int index = i;
      char ch = target[index];
      int key;
      switch (i % 5) {
        case 0:
          key = 114;
          break;
        case 1:
          key = 105;
          break;
        case 2:
          key = 100;
          break;
        case 3:
          key = 13;
          break;
        default:
          key = 46;
          break;
      }
      target[index] = (char) (ch ^ key);
    }
    return new String(result).intern();
  }
}
