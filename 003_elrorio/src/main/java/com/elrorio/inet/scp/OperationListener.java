/*
 * Callbacks that report a transfer's start, byte progress and completion, and each directory
 * created.
 */
package com.elrorio.inet.scp;

public interface OperationListener {
    void onTransferStarted(ScpFile file);
    void onTransferProgress(ScpFile file, long totalSize, long bytesTransferredTotal);
    void onTransferCompleted(ScpFile file, long finalSize);
    void onDirectoryCreated(ScpFile dir);
}
