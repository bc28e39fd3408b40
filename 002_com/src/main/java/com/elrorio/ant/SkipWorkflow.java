package com.elrorio.ant;

/** A blank line of a transfer script. */
public class SkipWorkflow extends SyntaxNode {
    /**
     * Stands for a blank line and carries no data.
     */
    public SkipWorkflow() {
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.visitSkipped(this, data);
    }
}
