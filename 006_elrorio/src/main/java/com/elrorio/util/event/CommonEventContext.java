package com.elrorio.util.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plain event context: a name, an enclosing context, the handlers bound per event class
 * (from any source or from one source) and the options map.
 */
public class CommonEventContext implements EventContext {

    /**
     * The context this one sits in; null for an outermost context. This class only stores it.
     */
    protected EventContext enclosedContext;

    protected String name;

    /** event class (or event class and source) to the list of bound handlers */
    protected final Map handlers = Collections.synchronizedMap(new HashMap());

    protected final Map options = Collections.synchronizedMap(new HashMap());

    public CommonEventContext() {
        this(null, null);
    }

    public CommonEventContext(EventContext enclosedContext) {
        this(enclosedContext, null);
    }

    public CommonEventContext(EventContext enclosedContext, String name) {
        this.enclosedContext = enclosedContext;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public EventContext getEnclosedContext() {
        return enclosedContext;
    }

    public void setEnclosedContext(EventContext eventContext) {
        this.enclosedContext = eventContext;
    }

    public void bind(Class clazz, Object source, EventHandler handler) {
        add(key(clazz, source), handler);
    }

    public void bind(Class clazz, EventHandler handler) {
        add(clazz, handler);
    }

    public void unbind(Class clazz, Object source, EventHandler handler) {
        remove(key(clazz, source), handler);
    }

    public void unbind(Class clazz, EventHandler handler) {
        remove(clazz, handler);
    }

    /** Returns a copy of the handlers bound for events of the class from the source. */
    public List getHandlers(Class clazz, Object source) {
        return copy(key(clazz, source));
    }

    /** Returns a copy of the handlers bound for events of the class from any source. */
    public List getHandlers(Class clazz) {
        return copy(clazz);
    }

    public Map getOptions() {
        return options;
    }

    public Object getOption(Object name) {
        return options.get(name);
    }

    public void setOption(Object name, Object value) {
        options.put(name, value);
    }

    public void removeOption(Object name) {
        options.remove(name);
    }

    public String toString() {
        return String.valueOf(name);
    }

    private void add(Object key, EventHandler handler) {
        if (key == null || handler == null)
            throw new IllegalArgumentException();
        // The synchronized map makes single calls atomic, but this get-then-put and the change to
        // the list need one lock around them all; synchronizedMap locks on the map itself.
        synchronized (handlers) {
            List list = (List) handlers.get(key);
            if (list == null)
                handlers.put(key, list = new ArrayList());
            // A handler is bound at most once per key; binding it again changes nothing.
            if (!list.contains(handler))
                list.add(handler);
        }
    }

    /**
     * A null class or a handler that is not bound changes nothing.
     */
    private void remove(Object key, EventHandler handler) {
        synchronized (handlers) {
            List list = (List) handlers.get(key);
            if (list != null) {
                list.remove(handler);
                // An empty list is dropped, so every key in the map has at least one handler.
                if (list.isEmpty())
                    handlers.remove(key);
            }
        }
    }

    private List copy(Object key) {
        synchronized (handlers) {
            List list = (List) handlers.get(key);
            // A copy lets callers run handlers while others bind or unbind. An unknown key gives
            // an empty list, never null.
            return list == null ? new ArrayList() : new ArrayList(list);
        }
    }

    /** Key of the handlers bound for one event class from one source. */
    private static Object key(Class clazz, Object source) {
        // Lists compare by their elements, so equal class and source give equal keys. A null
        // source is allowed. A null class gives null, which add() rejects.
        return clazz == null ? null : Arrays.asList(new Object[]{clazz, source});
    }
}
