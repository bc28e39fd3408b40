/*
 * Records an attempt to delete a file, with its name, virtual path, local path and outcome, and
 * delivers it to handlers that implement the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A user deleted (or failed to delete) a file. */
public class FileDeleteEvent extends AbstractFileSystemEvent {

    private final String name;
    private final String path;
    /**
     * FileEventHandler fills this from the file entry's toString, and name and path from getName
     * and getPath.
     */
    private final String localPath;
    private final boolean success;

    public FileDeleteEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String path, String localPath, boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort, username);
        this.name = name;
        this.path = path;
        this.localPath = localPath;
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
        void handle(FileDeleteEvent event);
    }
}
