/*
 * Node the parser builds for "lmdelete", holding its one file argument as written; apply
 * dispatches to listener.deleteRemoteFile.
 */
package com.elrorio.ant;

/** Deletes the local files matching a name. */
public class RenameWorkflow extends SyntaxNode {
    private String fileName;

    public RenameWorkflow(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.deleteRemoteFile(this, data);
    }
}
