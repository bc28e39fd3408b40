/*
 * Action that sends a DomainTab's item name and current description text to a ResourceTask, then
 * has the tab save its description. Any Throwable from running the task or saving is reported
 * through an ErrorEvent instead of reaching the Swing event thread. The label and tooltip come
 * from a two-element array decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.ErrorEvent;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ConnectAction2 extends ContextAction {

  //region Fields
  private final DomainTab target;

  private static final String[] labels;

  static {
    labels = new String[]
        {decodeXor(toXorChars("")),
              decodeXor(toXorChars(""))};
  }

  //endregion

  //region Constructors

  public ConnectAction2(EventContext context, DomainTab target) {
    // labels[1] is passed as the name and labels[0] as the description, so the array order is the
    // reverse of the argument order.
    super(context, labels[1], labels[0]);
    Assert.notNull(target);

    this.target = target;
  }

  //endregion

  //region Overrides

  public void actionPerformed(ActionEvent actionEvent) {
    // The text is read before the task runs, so the task gets the description as it stood when the
    // action fired.
    String description = target.getDescriptionText();
    try {
      new ResourceTask(context, target.getItemName(), description).execute();
      // Saving runs only if execute() returns without throwing, so a failed task leaves the
      // description unsaved.
      target.saveDescription();
    } catch (Throwable throwable) {
      new ErrorEvent(context, throwable, true).fire();
    }
  }

  //endregion

  private static char[] toXorChars(String data) {
    char[] chars = data.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 120;
    }
    return chars;
  }

  private static String decodeXor(char[] chars) {
    int i = 0;
    // Each char is XORed in place with a key chosen by index modulo 5, and the key cycles with
    // period five.
    for (int i1 = chars.length; i1 > i; i++) {
      chars[i] ^= i % 5 == 0 ? 25 :
            i % 5 == 1 ? 67 :
       i % 5 == 2 ? 85 :
        i % 5 == 3 ? 48 :
              120;
    }
    return new String(chars).intern();
  }

}
