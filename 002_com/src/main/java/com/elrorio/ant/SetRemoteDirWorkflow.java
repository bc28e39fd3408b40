/*
 * Node for "remotedir", holding its one argument as written; apply dispatches to
 * listener.setRemoteDir.
 */
package com.elrorio.ant;

/** Sets the remote directory. */
public class SetRemoteDirWorkflow extends SyntaxNode {
    private String directory;

    public SetRemoteDirWorkflow(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.setRemoteDir(this, data);
    }
}
