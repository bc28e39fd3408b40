/*
 * Binds an action to an ActionTarget: when fired, it only tells the target to restore its default
 * expression. The label and tooltip text are built once, when the class loads, by a character XOR
 * pass and handed to the ContextAction constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class CloseAction2 extends ContextAction {

  //region Fields
  private static final String name;

  private static final String description;

  //endregion
  static {
    description = decodeXor(toXorChars(""));
    name = decodeXor(toXorChars(""));
  }

  private ActionTarget target;

  //region Constructors

  public CloseAction2(EventContext context, ActionTarget target) {
    super(context, name, description);
    // The target must be non-null because actionPerformed calls it without a check.
    Assert.notNull(target);

    this.target = target;
  }

  //endregion

  //region Overrides

  public void actionPerformed(ActionEvent actionEvent) {
    target.setDefaultExpression();
  }

  //endregion

  private static char[] toXorChars(String data) {
    char[] chars = data.toCharArray();
    // A single-character input gets one extra XOR here before decodeXor applies its own key to it.
    if (chars.length == 1) {
      chars[0] ^= 66;
    }
    return chars;
  }

  private static String decodeXor(char[] chars) {
    int i = 0;
    // Each char is XORed in place with a key picked by its index modulo 5, so the key repeats
    // every five characters; the result is interned.
    for (int i1 = chars.length; i1 > i; i++) {
      chars[i] ^= i % 5 == 0 ? 83 :
            i % 5 == 1 ? 56 :
       i % 5 == 2 ? 58 :
        i % 5 == 3 ? 121 :
              66;
    }
    return new String(chars).intern();
  }

}
