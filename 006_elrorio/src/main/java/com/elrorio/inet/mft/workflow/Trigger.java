package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.LogUpdatedEvent;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents trigger that knows how to react on a system event.
 * When an event of its event class occurs and its expression evaluates to
 * true, the trigger executes its actions one after another.
 *
 * @see AbstractAction
 */
public class Trigger {

    private static final ActionContext[] DEFAULT_CONTEXTS = new ActionContext[0];
    private static final ContextBuilder CONTEXT_FACTORY = new ContextBuilder();
    private static final long DEFAULT_TIMEOUT = 3600000;

    private String name;
    private String description;
    private MftDomain domain;
    private Class eventClass;
    private Expression expression;
    private ActionContext[] contexts = DEFAULT_CONTEXTS;
    private boolean allowErrorEvent;

    public static boolean traceEnabled;

    /**
     * Creates a trigger.
     */
    public Trigger() {
    }

    /**
     * Creates a copy of given trigger.
     *
     * @param trigger trigger to be copied.
     */
    public Trigger(Trigger trigger) {
        name = trigger.name;
        description = trigger.description;
        domain = trigger.domain;

        eventClass = trigger.eventClass;
        expression = trigger.expression;
        contexts = cloneContexts(trigger.contexts);
        allowErrorEvent = trigger.allowErrorEvent;
    }

    /**
     * Returns name of trigger.
     *
     * @return name of trigger.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name of trigger.
     *
     * @param name name of trigger.
     */
    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    /**
     * Returns description of trigger.
     *
     * @return description of trigger.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets description of trigger.
     *
     * @param description description of trigger.
     */
    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    /**
     * Returns Event class on which one should react.
     *
     * @return event class.
     */
    public Class getEventClass() {
        return eventClass;
    }

    /**
     * Sets Event class on which one should react.
     *
     * @param eventClass event class.
     */
    public void setEventClass(Class eventClass) {
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
    }

    /**
     * Gets expression.
     *
     * @return expression that need to be computed.
     * @see Expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets expression.
     *
     * @param expression condition, that must be true to react on event
     * @see Expression
     */
    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    /**
     * Gets trigger actions contexts.
     *
     * @return action contexts.
     */
    public ActionContext[] getContexts() {
        return contexts;
    }

    /**
     * Sets action contexts.
     *
     * @param contexts action contexts.
     */
    public void setContexts(ActionContext[] contexts) {
        this.contexts = contexts;
    }

    /**
     * Sets reference to domain.
     *
     * @param domain domain.
     */
    public void setDomain(MftDomain domain) {
        this.domain = domain;
    }

    /**
     * Returns flag indicating whether error events are allowed.
     *
     * @return <code>true</code> if error events are allowed, otherwise <code>false</code>.
     */
    public boolean getAllowErrorEvent() {
        return allowErrorEvent;
    }

    /**
     * Sets flag indicating whether error events are allowed.
     *
     * @param allowErrorEvent <code>true</code> if error events are allowed, otherwise <code>false</code>.
     */
    public void setAllowErrorEvent(boolean allowErrorEvent) {
        this.allowErrorEvent = allowErrorEvent;
    }

    /**
     * Processes event.
     *
     * @param event event to process
     */
    public void process(Event event) {
        try {
            Context context = CONTEXT_FACTORY.buildContext(event);
            if (((Boolean) expression.compute(context)).equals(Boolean.TRUE))
                execute(createActions(context, event));
        } catch (Throwable e) {
            Logger.getAnonymousLogger().log(Level.WARNING, warningMessage, e);
        }
    }

    private ActionContext[] cloneContexts(ActionContext[] contexts) {
        ActionContext[] clones = new ActionContext[contexts != null ? contexts.length : 0];
        for (int i = 0; i < clones.length; i++)
            clones[i] = new ActionContext(contexts[i]);

        return clones;
    }

    private AbstractAction[] createActions(Context context, Event event) throws Exception {
        AbstractAction[] actions = new AbstractAction[contexts.length];
        for (int i = 0; i < contexts.length; i++) {
            AbstractAction action = new ActionBuilder(domain.getEnclosedContext(), domain, contexts[i], context).execute().getAction();
            setupAction(action, event);
            actions[i] = action;
        }
        return actions;
    }

    private void setupAction(AbstractAction action, Event event) {
        // Actions triggered by log updates are not logged themselves
        if (event instanceof LogUpdatedEvent)
            action.setLogAction(false);
    }

    private void execute(AbstractAction[] actions) {
        Timer timer = new Timer(true);
        try {
            for (int i = 0; i < actions.length; i++) {
                AbstractAction action = actions[i];

                ActionTimeoutTask timeoutTask = new ActionTimeoutTask(action);
                timer.schedule(timeoutTask, DEFAULT_TIMEOUT);

                action.run();

                timeoutTask.cancel();

                if (hasError(action)) {
                    fireErrorEvent(action);
                    break;
                }
            }
        } finally {
            timer.cancel();
        }
    }

    private boolean hasError(AbstractAction action) {
        return action.isCanceled() || action.getError() != null;
    }

    private void fireErrorEvent(AbstractAction action) {
        if (allowErrorEvent)
            new TriggerErrorEvent(domain, this, action).fire();
    }

    private static final String warningMessage = decryptString(toXorChars(""));

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x7F;
        return chars;
    }

    private static String decryptString(char[] encoded) {
        for (int i = 0, len = encoded.length; i < len; i++)
            encoded[i] ^= i % 5 == 0 ? 0x0D : i % 5 == 1 ? 0x33 : i % 5 == 2 ? 0x13 : i % 5 == 3 ? 0x3C : 0x7F;

        return new String(encoded).intern();
    }
}
