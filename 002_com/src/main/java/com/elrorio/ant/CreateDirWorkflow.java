/*
 * Node for the "mkdir" command, holding its one argument as written; apply dispatches to
 * listener.createDirectory.
 */
package com.elrorio.ant;

/** Creates a remote directory. */
public class CreateDirWorkflow extends SyntaxNode {
    private String directory;

    public CreateDirWorkflow(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.createDirectory(this, data);
    }
}
