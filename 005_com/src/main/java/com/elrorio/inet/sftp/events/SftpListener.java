/*
 * An event's accept, such as SftpRenameFileEvent's, calls the one method here that takes its type,
 * so an implementation must define all eleven methods, even ones it leaves empty; extending
 * EventListener adds no methods.
 */
package com.elrorio.inet.sftp.events;

import java.util.EventListener;

/** Receives the events of an {@link com.elrorio.inet.sftp.Sftp} client. */
public interface SftpListener extends EventListener {

    void connected(SftpConnectedEvent event);

    void disconnected(SftpDisconnectedEvent event);

    void changeDir(SftpChangeDirEvent event);

    void createDir(SftpCreateDirEvent event);

    void deleteDir(SftpDeleteDirEvent event);

    void deleteFile(SftpDeleteFileEvent event);

    void renameFile(SftpRenameFileEvent event);

    void dirListing(SftpListingEvent event);

    void download(SftpDownloadEvent event);

    void upload(SftpUploadEvent event);

    void progress(SftpProgressEvent event);
}
