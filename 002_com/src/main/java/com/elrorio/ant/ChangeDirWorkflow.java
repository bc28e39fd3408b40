/*
 * Node for the "cd" command, holding its one argument as written; apply dispatches to
 * listener.changeDirectory and returns whatever the listener returns.
 */
package com.elrorio.ant;

/** Changes the remote working directory. */
public class ChangeDirWorkflow extends SyntaxNode {
    private String directory;

    public ChangeDirWorkflow(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.changeDirectory(this, data);
    }
}
