/*
 * Node for "get", which takes one or two arguments: the first becomes localFile and the second
 * remoteFile, which is left null when omitted; apply dispatches to listener.downloadFile.
 */
package com.elrorio.ant;

/** Downloads a file, optionally from another remote name. */
public class DownloadWorkflow extends SyntaxNode {
    private String localFile;
    private String remoteFile;

    public DownloadWorkflow(String localFile, String remoteFile) {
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
        return listener.downloadFile(this, data);
    }
}
