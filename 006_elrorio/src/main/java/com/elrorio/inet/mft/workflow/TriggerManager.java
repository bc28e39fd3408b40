/*
 * Groups triggers by event class. The constructor logs startup, registers each trigger from the
 * TriggerSource with a handler created on demand for its class, then binds events. exportTriggers
 * gathers the triggers back out of all handlers, and destroy destroys every handler before the
 * base component.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.HandleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Registers triggers with one handler per event class.
 **/
public class TriggerManager extends AbstractMftComponent {
    /**
     * Maps each event class to its WorkflowTask handler; every access goes through the
     * synchronized methods below or destroy.
     */
    private final Map handlersByClass = new HashMap();

    public TriggerManager(MftDomain domain, TriggerSource source) {
        super(domain);
        logger.log(Level.INFO, messages[2] + context);
        registerTriggers(source.getTriggers());
        bindEvents();
    }

    public void exportTriggers(TriggerTarget target) {
        target.setTriggers(collectTriggers());
    }

    public void destroy() {
        DestroyableTools.destroy(handlersByClass.values());
        super.destroy();
    }

    public String toString() {
        return messages[0];
    }

    private void registerTriggers(Trigger[] triggers) {
        for (int i = 0; i < triggers.length; i++)
            registerTrigger(triggers[i]);
    }

    private synchronized void registerTrigger(Trigger trigger) {
        Class eventClass = trigger.getEventClass();
        try {
            // Triggers that share an event class share one handler, which the first of them
            // creates.
            getHandler(eventClass).addTrigger(trigger);
        } catch (HandleException e) {
            // A handler that cannot be created only skips this trigger; registration goes on with
            // the rest.
            logger.log(Level.WARNING, messages[1], e);
        }
    }

    private synchronized WorkflowTask getHandler(Class eventClass) throws HandleException {
        WorkflowTask handler = (WorkflowTask) handlersByClass.get(eventClass);
        if (handler == null) {
            // Only a successful factory call is cached, so a class that failed is tried again by
            // the next trigger that names it.
            handler = new TriggerHandlerFactory(context.getEnclosedContext(), (MftDomain) context, eventClass).execute().getHandler();
            handlersByClass.put(eventClass, handler);
        }

        return handler;
    }

    private synchronized Trigger[] collectTriggers() {
        List list = new ArrayList();
        // The order follows HashMap iteration, not registration order; triggers inside one handler
        // keep the order that getTriggers returns.
        for (WorkflowTask handler : (Collection<WorkflowTask>) handlersByClass.values())
            list.addAll(Arrays.asList(handler.getTriggers()));
        return (Trigger[]) list.toArray(new Trigger[list.size()]);
    }

    private static final String[] messages = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x76;
        return chars;
    }

    private static String decodeString(char[] encoded) {
        for (int i = 0, len = encoded.length; i < len; i++)
            encoded[i] ^= i % 5 == 0 ? 0x66 : i % 5 == 1 ? 0x7b : i % 5 == 2 ? 0x32 : i % 5 == 3 ? 0x73 : 0x76;

        return new String(encoded).intern();
    }
}
