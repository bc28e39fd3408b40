/*
 * Carries the domain, the action context and the event variables to every registered
 * ActionListener2 and collects the action one of them builds. A handler answers by calling
 * setAction, which both stores the action and marks the event handled. execute walks the handlers
 * and then asserts the handled flag, so a HandleException follows when no handler set an action.
 * It returns itself, so a caller can chain getAction() straight after execute().
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.workflow.Context;

/**
 * Asks for the action instance of an ActionContext, its parameters resolved against the triggering
 * event's variables (ActionRunner answers).
 */
public class ActionBuilder extends Event {

    private final MftDomain domain;
    private final ActionContext actionContext;
    private final Context context;
    private AbstractAction action;

    public ActionBuilder(EventContext eventContext, MftDomain domain, ActionContext actionContext, Context context) {
        super(eventContext);
        this.domain = domain;
        this.actionContext = actionContext;
        this.context = context;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public ActionContext getActionContext() {
        return actionContext;
    }

    public Context getVariables() {
        return context;
    }

    /**
     * Marking the event handled is what lets assertHandled in execute pass.
     */
    public void setAction(AbstractAction action) {
        this.action = action;
        setHandled();
    }

    public AbstractAction getAction() {
        return action;
    }

    /** HandleException when no action could be built. */
    public ActionBuilder execute() throws HandleException {
        // Handlers must run before the check, or assertHandled would always fail.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler registered for this event must be an ActionListener2, or the cast throws
     * ClassCastException.
     */
    protected void accept(com.elrorio.util.event.EventHandler handler) {
        ((ActionListener2) handler).runAction(this);
    }
}
