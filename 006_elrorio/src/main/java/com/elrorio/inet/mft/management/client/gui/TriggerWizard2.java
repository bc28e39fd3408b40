/*
 * Three-step wizard that builds a Trigger from an event step (name, event class, description and
 * error flag), an expression step and a context step. When the user leaves the event step with a
 * different event class, both later steps are retargeted to it: the expression goes back to its
 * default and the contexts are cleared. The title shows the current step number and the step
 * count, and buildTrigger reads all three steps.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;

import javax.swing.JComponent;

final class TriggerWizard2 extends AbstractWizard
{

    private static final String TITLE_FORMAT;
    private static final Dimension PREFERRED_SIZE;
    /**
     * The last event class pushed to the later steps. It starts as null, so the first move past
     * the event step always resets them.
     */
    private Class selectedEventClass;
    private final TriggerEditorPanel eventStep = new TriggerEditorPanel(context);
    private final ActionTarget expressionStep;
    private final FlaggedDataHandler contextStep;

    public TriggerWizard2(EventContext eventcontext)
    {
        // Starts with an empty title and replaces it once all steps are added, because getTitle
        // needs steps.size().
        super(null, "", eventcontext);
        addStep(eventStep);
        expressionStep = new ActionTarget(context);
        addStep(expressionStep);
        contextStep = new FlaggedDataHandler(context);
        addStep(contextStep);
        setTitle(getTitle());
        // Turns packing off so that PREFERRED_SIZE is kept.
        packed = false;
        setSize(PREFERRED_SIZE);
    }

    public String getTitle()
    {
        // currentItem is zero-based, so the first of three steps formats with 1 and 3.
        Object aobj[] = {
            new Integer(currentItem + 1), new Integer(steps.size())
        };
        return (new StringResource(context, TITLE_FORMAT)).toString(aobj);
    }

    public Trigger buildTrigger()
    {
        Trigger trigger = new Trigger();
        trigger.setName(eventStep.getTriggerName());
        trigger.setEventClass(eventStep.getEventClass());
        trigger.setDescription(eventStep.getDescription());
        trigger.setExpression(expressionStep.getExpression());
        trigger.setContexts(contextStep.getContexts());
        trigger.setAllowErrorEvent(eventStep.isErrorEventAllowed());
        return trigger;
    }

    protected void nextItem()
    {
        JComponent jcomponent = (JComponent)steps.get(currentItem);
        // The reset happens only when leaving the event step with a changed class, so moving on
        // with the same class keeps the later steps' edits.
        if (jcomponent == eventStep && !eventStep.getEventClass().equals(selectedEventClass))
        {
            selectedEventClass = eventStep.getEventClass();
            expressionStep.setTargetClass(selectedEventClass);
            expressionStep.setDefaultExpression();
            contextStep.setTarget(selectedEventClass);
            contextStep.setContexts(new ActionContext[0]);
        }
        // The base step change runs after the reset, so the next step shows the new target.
        super.nextItem();
    }

    static 
    {
        TITLE_FORMAT = decodeChars(stringToChars(""));
        PREFERRED_SIZE = new Dimension(700, 530);
    }

    private static char[] stringToChars(String s)
    {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char)(ac[0] ^ 62);
        return ac;
    }

    private static String decodeChars(char ac[])
    {
        // Keys by index mod 5 are 45, 77, 36 and 4, else 62; for example, index 6 gives 1, so key
        // 77.
        char ac1[] = new char[ac.length];
        int i = ac.length;
        for (int j = 0; i > j; j++)
        {
            int k = ac[j];
            int l = 62;
            switch (j % 5)
            {
                default:
                    break;

                case 0: // '\0'
                    l = 45;
                    break;

                case 1: // '\001'
                    l = 77;
                    break;

                case 2: // '\002'
                    l = 36;
                    break;

                case 3: // '\003'
                    l = 4;
                    break;
            }
            ac1[j] = (char)(k ^ l);
        }

        return new String(ac1).intern();
    }
}
