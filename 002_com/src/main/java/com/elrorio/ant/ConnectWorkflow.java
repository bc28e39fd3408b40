/*
 * Argument-free node for the "connect" command; apply dispatches to listener.connectCommand.
 */
package com.elrorio.ant;

/** Connects to the remote host. */
public class ConnectWorkflow extends SyntaxNode {
    public ConnectWorkflow() {
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.connectCommand(this, data);
    }
}
