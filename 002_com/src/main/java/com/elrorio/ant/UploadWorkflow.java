/*
 * A syntax node that carries a local file name and a remote file name; apply hands the node to the
 * listener's uploadFile and returns what that call returns.
 */
package com.elrorio.ant;

/** Uploads a local file, optionally under another remote name. */
public class UploadWorkflow extends SyntaxNode {
    private String localFile;
    private String remoteFile;

    public UploadWorkflow(String localFile, String remoteFile) {
        this.localFile = localFile;
        this.remoteFile = remoteFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.uploadFile(this, data);
    }
}
