/*
 * Node for "dir", whose argument is optional, so path is null when none is given; apply calls
 * listener.listDirectory.
 */
package com.elrorio.ant;

/** Lists a remote directory. */
public class ListWorkflow extends SyntaxNode {
    private String path;

    public ListWorkflow(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.listDirectory(this, data);
    }
}
