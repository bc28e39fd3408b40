/*
 * Node for "property name value", with both arguments required and stored as written; apply
 * dispatches to listener.applyOption, while "option" lines go to applyOptionAlt.
 */
package com.elrorio.ant;

/** Sets a script property to a value as written. */
public class SetPropertyWorkflow extends SyntaxNode {
    private String name;
    private String value;

    public SetPropertyWorkflow(String name, String value) {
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
        return listener.applyOption(this, data);
    }
}
