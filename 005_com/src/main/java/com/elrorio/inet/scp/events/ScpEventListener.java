/*
 * Receives the events of an Scp client. Each ScpEvent subclass calls its own method here from
 * accept, so an implementation gets typed events.
 */
package com.elrorio.inet.scp.events;

import java.util.EventListener;

public interface ScpEventListener extends EventListener {

    void connected(ScpConnectedEvent event);

    void disconnected(ScpDisconnectedEvent event);

    void fileDownloaded(ScpFileDownloadedEvent event);

    void fileUploaded(ScpFileUploadedEvent event);

    void transferProgress(ScpTransferProgressEvent event);
}
