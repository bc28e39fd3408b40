/*
 * Node for "ldelete", holding one file argument as written; apply dispatches to
 * listener.deleteLocalFile.
 */
package com.elrorio.ant;

/** Deletes a local file. */
public class DeleteLocalWorkflow extends SyntaxNode {
    private String fileName;

    public DeleteLocalWorkflow(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.deleteLocalFile(this, data);
    }
}
