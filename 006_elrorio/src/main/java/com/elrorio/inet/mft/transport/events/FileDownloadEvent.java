/*
 * Records a finished download with the file's name, paths, byte count and outcome, and delivers it
 * to handlers that implement the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A user downloaded (or failed to download) a file. */
public class FileDownloadEvent extends AbstractFileSystemEvent {

    private final String name;
    private final String path;
    private final String localPath;
    /**
     * TransferEventHandler fills this from the QuotaEvent's getQuota value.
     */
    private final long bytes;
    /**
     * TransferEventHandler fills this from the QuotaEvent's isDenied value.
     */
    private final boolean success;

    public FileDownloadEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String path, String localPath, long bytes, boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort, username);
        this.name = name;
        this.path = path;
        this.localPath = localPath;
        this.bytes = bytes;
        this.success = success;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getBytes() {
        return bytes;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * A handler that does not implement Handler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileDownloadEvent event);
    }
}
