package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks a session for the file system of the account logged in on it.
 */
public class SessionLookup extends Event {

    private FileSystemSession fileSystem;

    public SessionLookup(EventContext context) {
        super(context);
    }

    public FileSystemSession getValue() {
        return fileSystem;
    }

    public void setFileSystem(FileSystemSession fileSystem) {
        this.fileSystem = fileSystem;
        setHandled();
    }

    /** Fires the request; the value stays null when the session holds none. */
    public SessionLookup execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).process(this);
    }

    public interface Handler extends EventHandler {
        void process(SessionLookup event);
    }
}
