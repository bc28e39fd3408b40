/*
 * A three-step wizard that builds a workflow Trigger from trigger details, a class expression and
 * the action contexts. Advancing from the details step keeps the two later steps in line with the
 * chosen event class. buildTrigger reads all three steps into a new Trigger. The title shows the
 * current step number and the step count.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

import java.awt.Dimension;

final class TriggerWizard2 extends AbstractWizard {
	
    public TriggerWizard2(EventContext context) {
        // The empty title is replaced by setTitle once all three steps are added, so the step
        // count in it is 3.
        super(null, "", context);
        addStep(triggerDetailsStep);
        expressionStep = new ClassExpressionPanel(this.context);
        addStep(expressionStep);
        contextsStep = new PropertyEditorPanel2(this.context);
        addStep(contextsStep);
        setTitle(getTitle());
        packed = false;
        setSize(preferredSize);
    }

    @Override
    public String getTitle() {
        // Step numbers are one-based: on the second step currentItem is 1, so the arguments are 2
        // and 3.
        Object[] args = new Object[] {new Integer(currentItem + 1), new Integer(steps.size())};
        return new StringResource(context, titleFormat).toString(args);
    }

    public Trigger buildTrigger() {
        Trigger trigger = new Trigger();
        trigger.setName(triggerDetailsStep.getName());
        trigger.setEventClass(triggerDetailsStep.getEventClass());
        trigger.setDescription(triggerDetailsStep.getDescription());
        trigger.setExpression(expressionStep.getExpression());
        trigger.setContexts(contextsStep.getContexts());
        trigger.setAllowErrorEvent(triggerDetailsStep.isAllowErrorEvent());
        return trigger;
    }

    protected void nextItem() {
        // When leaving the details step with a different event class, the expression is reset and
        // the contexts are cleared, because both were built for the old class. eventClass starts
        // null and equals(null) is false, so the first advance always does this. Moving on again
        // with the same class keeps earlier input.
        if (steps.get(currentItem) == triggerDetailsStep &&
                !triggerDetailsStep.getEventClass().equals(eventClass)) {
            eventClass = triggerDetailsStep.getEventClass();
            expressionStep.setTargetClass(eventClass);
            expressionStep.resetExpression();
            contextsStep.setBeanClass(eventClass);
            contextsStep.setContexts(new ActionContext[0]);
        }
        super.nextItem();
    }

    /**
     * This field is initialized before the constructor body runs, so it already exists when
     * addStep is first called.
     */
    private final TriggerEditPanel triggerDetailsStep = new TriggerEditPanel(context);
    private final ClassExpressionPanel expressionStep;
    private final PropertyEditorPanel2 contextsStep;

    private static final String titleFormat;
    private static final Dimension preferredSize;

    private Class eventClass;
    
    // Prepares an obfuscated string constant for decoding.
    private static final char[] toXorChars(String x) {
      char[] s = x.toCharArray();
      if (s.length == 1) {
        s[0] ^= 0x1f;
      }
      return s;
    }
    
    // Decodes an obfuscated string constant with a repeating five-value key.
    private static final String decode(char[] s) {
      int[] xor = {11, 10, 104, 91, 31};
      for (int i = 0; i < s.length; i++) {
        s[i] ^= xor[i % xor.length];
      }
      return new String(s).intern();
    }

    static {
      titleFormat = decode(toXorChars(""));
      preferredSize = new Dimension(700, 530);
    }
}
