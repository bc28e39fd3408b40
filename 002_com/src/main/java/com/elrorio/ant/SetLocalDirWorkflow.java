/*
 * Node for "lcd", holding its one directory argument as written; apply dispatches to
 * listener.setLocalDir.
 */
package com.elrorio.ant;

/** Sets the local directory. */
public class SetLocalDirWorkflow extends SyntaxNode {
    private String directory;

    public SetLocalDirWorkflow(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.setLocalDir(this, data);
    }
}
