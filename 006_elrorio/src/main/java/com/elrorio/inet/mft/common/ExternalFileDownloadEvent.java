/*
 * Immutable record of one file fetched by a workflow action, sent by fire to
 * ExternalFileDownloadHandler handlers. The domain name is read from the context rather than
 * stored in a field.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A workflow action downloaded a file from another server (or a mail attachment). */
public class ExternalFileDownloadEvent extends Event {

    /**
     * Address of the remote server the file came from, together with serverPort, as given by the
     * caller.
     */
    private final String serverIP;
    private final int serverPort;
    private final String name;
    private final String localPath;
    /**
     * Size of the fetched file in bytes, as reported by the caller; nothing here checks it.
     */
    private final long bytes;
    /**
     * True for a mail attachment rather than a file taken from a server.
     */
    private final boolean attachment;

    public ExternalFileDownloadEvent(EventContext context, String serverIP, int serverPort, String name, String localPath, long bytes, boolean attachment) {
        super(context);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.name = name;
        this.localPath = localPath;
        this.bytes = bytes;
        this.attachment = attachment;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getBytes() {
        return bytes;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public String getDomainName() {
        // Derived from the event context on each call, so the event needs no separate domain
        // field.
        return getContext().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Each handler reached must implement ExternalFileDownloadHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ExternalFileDownloadHandler) handler).onExternalFileDownload(this);
    }
}
