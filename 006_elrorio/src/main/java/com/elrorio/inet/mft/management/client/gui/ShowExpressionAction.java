/*
 * Action that opens a ServiceDialog for the owner's current expression, typed by a target class.
 * It does nothing until setTargetClass has supplied a non-null class, which it rejects if null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.workflow.Expression;

import java.awt.event.ActionEvent;

final class ShowExpressionAction extends ContextAction
{

  private static final String name;
  private static final String description;
  /**
   * The owner supplies the expression each time the action runs.
   */
  private ActionTarget owner;
  private Class targetClass;
  static
  {
    name = decode(toChars(""));
    description = decode(toChars(""));
  }
  
  public ShowExpressionAction(EventContext context, ActionTarget owner)
  {
    super(context, name, description);
    Assert.notNull(owner);
    this.owner = owner;
  }

  public void setTargetClass(Class targetClass)
  {
    Assert.notNull(targetClass);
    this.targetClass = targetClass;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Clicking before setTargetClass has been called does nothing.
    if (targetClass == null) {
      return;
    }
    // The expression is read when the action runs, not when the action is created.
    Expression expression = owner.getExpression();
    ServiceDialog dialog = new ServiceDialog(context, targetClass, expression);
    // The dialog is shown but not disposed here.
    dialog.setVisible(true);
  }

  private static String decode(char enc[])
  {
    for (int i = 0; i < enc.length; i++)
      enc[i] ^= i % 5 == 0 ? 'l' : i % 5 == 1 ? '<' : i % 5 == 2 ? 'G' : i % 5 == 3 ? '\\' : '=';

    return (new String(enc)).intern();
  }

  private static char[] toChars(String s)
  {
    char ret[] = s.toCharArray();
    if (ret.length == 1)
      ret[0] ^= 0x3d;
    return ret;
  }
}
