/*
 * Three-step wizard for editing a Trigger: details, then expression, then action contexts, each
 * seeded from the given trigger. The eventClass field records which event class the expression and
 * context steps currently target. nextItem compares it with the details step's choice and, on a
 * change, retargets both steps and resets their content. buildTrigger assembles a new Trigger from
 * the steps' current values.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;

final class TriggerWizard extends AbstractWizard {
  private Class eventClass;
  private final TriggerEditorPanel detailsStep;
  private final ActionTarget expressionStep;
  private final FlaggedDataHandler contextStep;
  private static final String titleKey = decodeChars(stringToChars(""));
  private static final Dimension wizardSize = new Dimension(700, 530);

  public TriggerWizard(EventContext context, Trigger trigger) {
    // The title passed here is replaced by setTitle below once the steps exist, since getTitle
    // needs steps.size().
    super(null, "", context);
    this.eventClass = trigger.getEventClass();
    detailsStep = new TriggerEditorPanel(this.context);
    detailsStep.setTrigger(trigger);
    addStep(detailsStep);
    expressionStep = new ActionTarget(this.context);
    expressionStep.setTargetClass(eventClass);
    expressionStep.setExpression(trigger.getExpression());
    addStep(expressionStep);
    contextStep = new FlaggedDataHandler(this.context);
    contextStep.setTarget(eventClass);
    contextStep.setContexts(trigger.getContexts());
    addStep(contextStep);
    setTitle(getTitle());
    packed = false;
    setSize(wizardSize);
  }

  public String getTitle() {
    // currentItem is zero-based, so on the first of three steps the parameters are 1 and 3.
    Object[] params = {new Integer(currentItem + 1), new Integer(steps.size())};
    return new StringResource(context, titleKey).toString(params);
  }

  public Trigger buildTrigger() {
    // Every field is taken from the steps; nothing is copied from the Trigger given to the
    // constructor.
    Trigger result = new Trigger();
    result.setName(detailsStep.getTriggerName());
    result.setEventClass(detailsStep.getEventClass());
    result.setDescription(detailsStep.getDescription());
    result.setExpression(expressionStep.getExpression());
    result.setContexts(contextStep.getContexts());
    result.setAllowErrorEvent(detailsStep.isErrorEventAllowed());
    return result;
  }

  protected void nextItem() {
    // Leaving the details step with a different event class resets the later steps.
    if (steps.get(currentItem) == detailsStep) {
      if (!detailsStep.getEventClass().equals(eventClass)) {
        this.eventClass = detailsStep.getEventClass();
        expressionStep.setTargetClass(eventClass);
        // The old expression and contexts were written for the previous event class, so they are
        // replaced by a default expression and an empty context array.
        expressionStep.setDefaultExpression();
        contextStep.setTarget(eventClass);
        contextStep.setContexts(new ActionContext[0]);
      }
    }
    super.nextItem();
  }

  // Decodes an obfuscated string constant.
  private static char[] stringToChars(String raw) {
    char[] result = raw.toCharArray();

    if (result.length == 1) {
      result[0] ^= 'M' ^ 0x11;
    }
    return result;
  }

  private static String decodeChars(char[] raw) {
    int n = raw.length;
    for (int i = 0; i < n; ++i) {
      int c;
      switch (i % 5) {
        case 0:  c = '0'; break;
        case 1:  c = 'y'; break;
        case 2:  c = '6'; break;
        case 3:  c = 'Q'; break;
        default: c = '\\';
      }
      raw[i] ^= c;
    }
    return new String(raw).intern();
  }

}
