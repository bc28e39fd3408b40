package com.elrorio.util.event;

import java.util.List;
import java.util.Map;

/**
 * A context that events are fired in: handlers bound to event types, an enclosing context and options.
 * Implemented by the MFT server's contexts (e.g. 006 HttpService); Event finds its handlers here.
 */
public interface EventContext {

    String getName();

    /**
     * Contexts can be chained through their enclosing context.
     */
    EventContext getEnclosedContext();

    void setEnclosedContext(EventContext eventContext);

    /**
     * Source forms bind and look up handlers for one source; the others use only the type.
     */
    void bind(Class clazz, Object source, EventHandler handler);

    void bind(Class clazz, EventHandler handler);

    void unbind(Class clazz, Object source, EventHandler handler);

    void unbind(Class clazz, EventHandler handler);

    List getHandlers(Class clazz, Object source);

    List getHandlers(Class clazz);

    /**
     * Options are keyed by any object.
     */
    Map getOptions();

    Object getOption(Object name);

    void setOption(Object name, Object value);

    void removeOption(Object name);
}
