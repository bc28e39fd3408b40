/*
 * Node for "ascii", holding its one path argument as written; apply dispatches to
 * listener.setAsciiMode.
 */
package com.elrorio.ant;

/** Marks a remote path for ASCII transfer. */
public class SetAsciiModeWorkflow extends SyntaxNode {
    private String path;

    public SetAsciiModeWorkflow(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.setAsciiMode(this, data);
    }
}
