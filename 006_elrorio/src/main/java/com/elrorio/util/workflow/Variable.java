package com.elrorio.util.workflow;

/** A named value of a workflow context (an event property, or an assignment's target). */
public class Variable {

    /** A switch of the code paths (0: normal). */
    public static int counter;

    private String name;
    private Object value;

    /**
     * Empty name and null value until setName and setValue are called.
     */
    public Variable() {
        this("", null);
    }

    public Variable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String toString() {
        // Prints as name=value, e.g. x=null for a variable with no value.
        return name + "=" + value;
    }
}
