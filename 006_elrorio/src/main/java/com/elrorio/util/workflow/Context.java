package com.elrorio.util.workflow;

import java.util.LinkedHashMap;
import java.util.Map;

/** The variables a workflow condition is computed against, by name. */
public class Context {

    /**
     * Insertion order is kept, so getVariables lists variables in the order they were first added.
     */
    private final Map variables = new LinkedHashMap();

    public void addVariable(Variable variable) {
        // A variable of the same name replaces the earlier one but keeps the earlier one's
        // position in the order.
        variables.put(variable.getName(), variable);
    }

    /** null when there is no such variable. */
    public Variable getVariable(String name) {
        return (Variable) variables.get(name);
    }

    public Variable[] getVariables() {
        return (Variable[]) variables.values().toArray(new Variable[variables.size()]);
    }

    public boolean hasVariable(String name) {
        return variables.containsKey(name);
    }
}
