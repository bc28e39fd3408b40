package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Stores the file system of the account logged in on a session.
 */
public class SessionCopyEvent extends Event {

    private final FileSystemSession fileSystem;

    public SessionCopyEvent(EventContext context, FileSystemSession fileSystem) {
        super(context);
        this.fileSystem = fileSystem;
    }

    public FileSystemSession getFileSystem() {
        return fileSystem;
    }

    public void execute() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).process(this);
    }

    public interface Handler extends EventHandler {
        void process(SessionCopyEvent event);
    }
}
