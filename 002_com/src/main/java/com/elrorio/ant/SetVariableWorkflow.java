/*
 * Node for the "set name value" command, which differs from a bare "name = value" line that
 * becomes ApplyVariableWorkflow; apply dispatches to listener.setVariable.
 */
package com.elrorio.ant;

/** Sets a named setting (host, user, password, ...) to a value. */
public class SetVariableWorkflow extends SyntaxNode {
    private String name;
    private String value;

    public SetVariableWorkflow(String name, String value) {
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
        return listener.setVariable(this, data);
    }
}
