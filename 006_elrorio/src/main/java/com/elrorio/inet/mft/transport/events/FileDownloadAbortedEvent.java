/*
 * Records a download that broke off, with the file's name, virtual path and local path, and
 * delivers it to handlers that implement the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A user's download broke off before the end. */
public class FileDownloadAbortedEvent extends AbstractFileSystemEvent {

    private final String name;
    private final String path;
    private final String localPath;

    /**
     * There is no byte count or outcome flag; the event itself stands for the failure.
     */
    public FileDownloadAbortedEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String path, String localPath) {
        super(context, serverIP, serverPort, clientIP, clientPort, username);
        this.name = name;
        this.path = path;
        this.localPath = localPath;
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

    /**
     * A handler that does not implement Handler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileDownloadAbortedEvent event);
    }
}
