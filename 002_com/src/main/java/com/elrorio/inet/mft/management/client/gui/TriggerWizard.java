/*
 * Three-step wizard that edits a trigger: a details step, an expression step bound to the
 * trigger's event class, and a contexts step bound to the same class. The constructor fills each
 * step from the given trigger. nextItem keeps the later steps in line with the event class chosen
 * in the details step, and buildTrigger assembles a new Trigger from the steps' current values.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

import java.awt.Dimension;

import javax.swing.JComponent;

final class TriggerWizard extends AbstractWizard
{
  private static final String titleKey = decode(toChars(""));
  private static final Dimension defaultSize = new Dimension(700, 530);

  /**
   * Event class that the expression and contexts steps are currently built for; it is compared
   * with the details step's choice when moving on.
   */
  private Class eventClass;
  private final TriggerEditPanel detailsStep;
  private final ClassExpressionPanel expressionStep;
  private final PropertyEditorPanel2 contextsStep;

  public TriggerWizard(EventContext context, Trigger trigger)
  {
    // The title is left empty here and set once all steps are added, since getTitle needs the step
    // count.
    super(null, "", context);

    eventClass = trigger.getEventClass();

    detailsStep = new TriggerEditPanel(this.context);
    detailsStep.populate(trigger);
    addStep(detailsStep);

    expressionStep = new ClassExpressionPanel(this.context);
    expressionStep.setTargetClass(eventClass);
    expressionStep.setExpression(trigger.getExpression());
    addStep(expressionStep);

    contextsStep = new PropertyEditorPanel2(this.context);
    contextsStep.setBeanClass(eventClass);
    contextsStep.setContexts(trigger.getContexts());
    addStep(contextsStep);

    setTitle(getTitle());
    packed = false;
    setSize(defaultSize);
  }

  public String getTitle()
  {
    // Steps are counted from one for display: on the first of three steps the arguments are 1 and
    // 3.
    Object[] arguments = { new Integer(currentItem + 1), new Integer(steps.size()) };
    return new StringResource(context, titleKey).toString(arguments);
  }

  public Trigger buildTrigger()
  {
    // Builds a fresh Trigger rather than changing the one given to the constructor.
    Trigger trigger = new Trigger();

    trigger.setName(detailsStep.getName());
    trigger.setEventClass(detailsStep.getEventClass());
    trigger.setDescription(detailsStep.getDescription());
    trigger.setExpression(expressionStep.getExpression());
    trigger.setContexts(contextsStep.getContexts());
    trigger.setAllowErrorEvent(detailsStep.isAllowErrorEvent());

    return trigger;
  }

  protected void nextItem()
  {
    // The event class can change only when the user leaves the details step.
    if (((JComponent)steps.get(currentItem)) == detailsStep)
    {
      // When the class changed, the old expression and contexts refer to the old class, so the
      // expression is reset and the contexts cleared. If the class is unchanged, earlier edits are
      // kept.
      if (!detailsStep.getEventClass().equals(eventClass))
      {
        eventClass = detailsStep.getEventClass();

        expressionStep.setTargetClass(eventClass);
        expressionStep.resetExpression();

        contextsStep.setBeanClass(eventClass);
        contextsStep.setContexts(new ActionContext[0]);
      }
    }
    // Runs after the sync, so the next step already reflects the new class.
    super.nextItem();
  }

  // Decodes an obfuscated string constant.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x2e;
    return chars;
  }

  /**
   * XORs each character with a position mask repeating every five indexes, then interns the
   * result.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 2; break;
        case 1: mask = 28; break;
        case 2: mask = 104; break;
        case 3: mask = 25; break;
        default: mask = 46; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

}
