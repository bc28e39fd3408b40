/*
 * Records an attempt to rename a file with its old and new name and outcome, and delivers it to
 * handlers that implement the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A user renamed (or failed to rename) a file. */
public class FileRenameEvent extends AbstractFileSystemEvent {

    /**
     * FileEventHandler passes full paths, the source and target getPath values, as name and
     * newName.
     */
    private final String name;
    private final String newName;
    private final boolean success;

    public FileRenameEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String newName, boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort, username);
        this.name = name;
        this.newName = newName;
        this.success = success;
    }

    public String getName() {
        return name;
    }

    public String getNewName() {
        return newName;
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
        void handle(FileRenameEvent event);
    }
}
