/*
 * Node for "mode", holding its single argument as written; apply dispatches to
 * listener.setTransferMode.
 */
package com.elrorio.ant;

/** Sets the transfer mode. */
public class SetTransferModeWorkflow extends SyntaxNode {
    private String mode;

    public SetTransferModeWorkflow(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.setTransferMode(this, data);
    }
}
