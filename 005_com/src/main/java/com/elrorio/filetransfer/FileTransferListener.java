package com.elrorio.filetransfer;

import java.util.EventListener;

/**
 * Receives the events of a {@link FileTransfer}: connection, commands and responses, directory
 * and file changes, transfers and their progress.
 */
public interface FileTransferListener extends EventListener {

    /**
     * The interface has no default methods, so every implementer must define all thirteen, and
     * adding one breaks each implementation.
     */
    void connected(FileTransferConnectedEvent event);

    void disconnected(FileTransferDisconnectedEvent event);

    void commandSent(FileTransferCommandEvent event);

    void responseReceived(FileTransferResponseEvent event);

    void changeDir(FileTransferChangeDirEvent event);

    void createDir(FileTransferCreateDirEvent event);

    void deleteDir(FileTransferDeleteDirEvent event);

    void deleteFile(FileTransferDeleteFileEvent event);

    void renameFile(FileTransferRenameFileEvent event);

    void upload(FileTransferUploadEvent event);

    void download(FileTransferDownloadEvent event);

    void progress(FileTransferProgressEvent event);

    void sslHandshakeCompleted(FileTransferSslHandshakeEvent event);
}
