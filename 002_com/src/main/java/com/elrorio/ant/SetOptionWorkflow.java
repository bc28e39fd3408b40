/*
 * Node for "option name value", with both arguments required and stored as written; apply
 * dispatches to listener.applyOptionAlt, not to applyOption, which serves "property".
 */
package com.elrorio.ant;

/** Sets a script option to a value as written. */
public class SetOptionWorkflow extends SyntaxNode {
    private String name;
    private String value;

    public SetOptionWorkflow(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.applyOptionAlt(this, data);
    }
}
