/*
 * Records a working-directory change with its old and new path and whether it succeeded, and
 * delivers it to handlers that implement the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A user changed (or failed to change) the current directory. */
public class DirectoryChangeEvent extends AbstractFileSystemEvent {

    /**
     * DirectoryEventHandler fills path from the source of the session's event and newPath from its
     * target.
     */
    private final String path;
    private final String newPath;
    private final boolean success;

    public DirectoryChangeEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort, String username, String path, String newPath, boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort, username);
        this.path = path;
        this.newPath = newPath;
        this.success = success;
    }

    public String getPath() {
        return path;
    }

    public String getNewPath() {
        return newPath;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Any handler passed in must implement the nested Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryChangeEvent event);
    }
}
