/*
 * An event's accept calls one of these methods, for example FtpListingEvent calls listing; an
 * implementation must supply all fourteen, even those it ignores.
 */
package com.elrorio.inet.ftp;

import java.util.EventListener;

/**
 * Receives the events of an FTP client: connection, commands and responses, directory changes and
 * transfers.
 */
public interface FtpListener extends EventListener {

    void connected(FtpConnectedEvent event);

    void connectionLost(FtpConnectionLostEvent event);

    void disconnected(FtpDisconnectedEvent event);

    void commandSent(FtpCommandEvent event);

    void responseReceived(FtpResponseEvent event);

    void changeDir(FtpChangeDirEvent event);

    void createDir(FtpCreateDirEvent event);

    void deleteDir(FtpDeleteDirEvent event);

    void deleteFile(FtpDeleteFileEvent event);

    void renameFile(FtpRenameFileEvent event);

    void listing(FtpListingEvent event);

    void progress(FtpProgressEvent event);

    void download(FtpDownloadEvent event);

    void upload(FtpUploadEvent event);
}
