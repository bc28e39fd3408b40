/*
 * Node for "rmdir", holding its one directory argument as written; apply dispatches to
 * listener.removeDir.
 */
package com.elrorio.ant;

/** Removes a remote directory. */
public class RemoveDirWorkflow extends SyntaxNode {
    private String directory;

    public RemoveDirWorkflow(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.removeDir(this, data);
    }
}
