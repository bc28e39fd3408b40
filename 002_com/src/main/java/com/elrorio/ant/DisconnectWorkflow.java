/*
 * Argument-free node for the "disconnect" command; apply dispatches to listener.disconnectCommand.
 */
package com.elrorio.ant;

/** Disconnects from the remote host. */
public class DisconnectWorkflow extends SyntaxNode {
    public DisconnectWorkflow() {
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.disconnectCommand(this, data);
    }
}
