package com.elrorio.util.workflow;

/** A workflow condition or value: computed against a context of variables (a trigger's event properties). */
public interface Expression {

    /**
     * May return null, e.g. a VariableExpression naming a variable the context lacks.
     */
    Object compute(Context context);
}
