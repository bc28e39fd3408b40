package com.elrorio.ant;

/** A comment line of a transfer script. */
public class IgnoreWorkflow extends SyntaxNode {
    /**
     * Stands for a '#' comment line and carries no data.
     */
    public IgnoreWorkflow() {
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.visitIgnored(this, data);
    }
}
