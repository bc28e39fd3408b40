/*
 * Node for "host", holding its one argument as written; apply dispatches to listener.setHostName.
 */
package com.elrorio.ant;

/** Sets the remote host of the connection. */
public class SetHostWorkflow extends SyntaxNode {
    private String host;

    public SetHostWorkflow(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.setHostName(this, data);
    }
}
