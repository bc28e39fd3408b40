package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Fired whenever a trigger action fails.
 */
public class TriggerErrorEvent extends AbstractDomainEvent {

    private final Trigger trigger;
    private final AbstractAction action;

    /**
     * Creates event.
     *
     * @param domain  domain that fired this event.
     * @param trigger trigger, which fired event.
     * @param action  action, which caused error.
     */
    public TriggerErrorEvent(MftDomain domain, Trigger trigger, AbstractAction action) {
        super(domain);

        Assert.notNull(trigger);
        this.trigger = trigger;

        Assert.notNull(action);
        this.action = action;
    }

    /**
     * Gets name of execution trigger.
     *
     * @return name of execution trigger.
     */
    public String getTriggerName() {
        return trigger.getName();
    }

    /**
     * Gets class of action which caused error.
     *
     * @return action class.
     */
    public String getActionClass() {
        return action.getClass().getName();
    }

    /**
     * Gets message describing action result.
     *
     * @return result message.
     * @see AbstractAction#getResultMessage()
     */
    public String getActionMessage() {
        return action.getResultMessage();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((TriggerErrorHandler) handler).handle(this);
    }
}
