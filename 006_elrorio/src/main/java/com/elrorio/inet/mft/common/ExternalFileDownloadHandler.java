/*
 * Receiver of ExternalFileDownloadEvent. The event's accept invokes onExternalFileDownload, its
 * single callback.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/** Told of ExternalFileDownloadEvent. */
public interface ExternalFileDownloadHandler extends EventHandler {

    void onExternalFileDownload(ExternalFileDownloadEvent event);
}
