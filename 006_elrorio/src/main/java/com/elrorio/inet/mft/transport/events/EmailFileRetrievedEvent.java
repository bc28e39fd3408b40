/*
 * Records that an e-mailed file was retrieved, with its name, paths, size in bytes, recipient and
 * outcome, on top of the end points and user of a transport event. It is delivered to handlers
 * that implement the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** The recipient of an e-mailed file retrieved it. */
public class EmailFileRetrievedEvent extends AbstractFileSystemEvent {

    private final String name;
    private final String path;
    private final String localPath;
    /**
     * Held as a long, so sizes beyond the int limit of 2,147,483,647 bytes fit.
     */
    private final long bytes;
    private final String recipient;
    private final boolean success;

    public EmailFileRetrievedEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort, String username, String name, String path, String localPath, long bytes, String recipient, boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort, username);
        this.name = name;
        this.path = path;
        this.localPath = localPath;
        this.bytes = bytes;
        this.recipient = recipient;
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

    public String getRecipient() {
        return recipient;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Each handler must implement Handler; otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileRetrievedEvent event);
    }
}
