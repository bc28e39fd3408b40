/*
 * Implements every FileTransferListener callback with an empty body, so a subclass overrides only
 * the events it reports and the rest pass silently. The class is abstract though it has no
 * abstract methods, so it can only be used through a subclass, such as a listener registered on a
 * FileTransfer for one command.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferSslHandshakeEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;

/**
 * A {@link FileTransferListener} that ignores every event; the shell's listeners override the ones they print.
 */
public abstract class TransferListener implements FileTransferListener {

    /**
     * An empty body means the event is ignored; an override has no need to call super.
     */
    public void connected(FileTransferConnectedEvent event) {
    }

    public void disconnected(FileTransferDisconnectedEvent event) {
    }

    public void commandSent(FileTransferCommandEvent event) {
    }

    public void responseReceived(FileTransferResponseEvent event) {
    }

    public void changeDir(FileTransferChangeDirEvent event) {
    }

    public void createDir(FileTransferCreateDirEvent event) {
    }

    public void deleteDir(FileTransferDeleteDirEvent event) {
    }

    public void deleteFile(FileTransferDeleteFileEvent event) {
    }

    public void renameFile(FileTransferRenameFileEvent event) {
    }

    public void upload(FileTransferUploadEvent event) {
    }

    public void download(FileTransferDownloadEvent event) {
    }

    /**
     * Progress events reach this no-op too, so a subclass that shows progress must override it.
     */
    public void progress(FileTransferProgressEvent event) {
    }

    public void sslHandshakeCompleted(FileTransferSslHandshakeEvent event) {
    }
}
