/*
 * Context action that tells a DomainPanel3 to apply its description when it is triggered; it holds
 * only that target and two label strings for the superclass.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CommandAction extends ContextAction
{
  private final DomainPanel3 target;
  /**
   * labels[1] and labels[0] are handed to the superclass constructor in that order.
   */
  private static final String[] labels = { decode(toChars("")), decode(toChars("")) };

  public CommandAction(EventContext context, DomainPanel3 target)
  {
    super(context, labels[1], labels[0]);

    // A null target is rejected at construction, so actionPerformed can call it without a check.
    Assert.notNull(target);
    this.target = target;
  }

  public void actionPerformed(ActionEvent ev)
  {
    target.applyDescription();
  }

  // Decodes an obfuscated string constant.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x36;
    return chars;
  }

  /**
   * XORs each character with a mask that cycles through five values by index, then interns the
   * result.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 87; break;
        case 1: mask = 113; break;
        case 2: mask = 51; break;
        case 3: mask = 57; break;
        default: mask = 54; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

}
