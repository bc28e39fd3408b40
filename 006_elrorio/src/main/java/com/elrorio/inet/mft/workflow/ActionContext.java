package com.elrorio.inet.mft.workflow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One action of a trigger: the action class and its parameter values by name (texts that may hold
 * ${variable} references to the triggering event's properties).
 */
public class ActionContext {

    private Class actionClass;
    /**
     * LinkedHashMap keeps insertion order, so getParameters and getParameterMap list the
     * parameters in the order they were set.
     */
    private final Map parameters = new LinkedHashMap();

    public ActionContext() {
    }

    /**
     * The copy gets its own map, so a later setParameter on either context leaves the other
     * unchanged.
     */
    public ActionContext(ActionContext other) {
        this.actionClass = other.actionClass;
        this.parameters.putAll(other.parameters);
    }

    public Class getActionClass() {
        return actionClass;
    }

    public void setActionClass(Class actionClass) {
        this.actionClass = actionClass;
    }

    public String[] getParameters() {
        return (String[]) parameters.keySet().toArray(new String[parameters.size()]);
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /** The parameters as a map (name to value), for serialization. */
    public Map getParameterMap() {
        // Returns a copy, so changes to the returned map never reach this context.
        return new LinkedHashMap(parameters);
    }

    /**
     * Replaces every parameter. A null map leaves the context with none.
     */
    public void setParameterMap(Map map) {
        parameters.clear();
        if (map != null) {
            parameters.putAll(map);
        }
    }
}
