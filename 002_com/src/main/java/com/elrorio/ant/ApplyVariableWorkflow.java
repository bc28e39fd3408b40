/*
 * Node the parser builds for a "name = value" line; value is the single argument token as written,
 * with quotes kept for strings, and apply hands the node to listener.applyVariable.
 */
package com.elrorio.ant;

/** An assignment <code>name = value</code>: boolean, number or named setting. */
public class ApplyVariableWorkflow extends SyntaxNode {
    private String name;
    private String value;

    public ApplyVariableWorkflow(String name, String value) {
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
        return listener.applyVariable(this, data);
    }
}
