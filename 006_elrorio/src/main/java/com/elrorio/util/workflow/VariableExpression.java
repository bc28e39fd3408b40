package com.elrorio.util.workflow;

/** The value of a context variable (null when the context has none of that name). */
public class VariableExpression implements Expression {

    private String name;

    public VariableExpression() {
        this("");
    }

    public VariableExpression(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object compute(Context context) {
        // A missing variable and one holding null both give null; use Context.hasVariable to tell
        // them apart.
        Variable variable = context.getVariable(name);
        return variable == null ? null : variable.getValue();
    }

    public String toString() {
        // Unquoted, unlike the strings of ConstantExpression.
        return name;
    }
}
