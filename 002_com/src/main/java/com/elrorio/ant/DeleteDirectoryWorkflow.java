/*
 * Node for "deletedir", holding its one path argument as written; apply dispatches to
 * listener.deleteDirectory.
 */
package com.elrorio.ant;

/** Deletes a directory. */
public class DeleteDirectoryWorkflow extends SyntaxNode {
    private String path;

    public DeleteDirectoryWorkflow(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.deleteDirectory(this, data);
    }
}
