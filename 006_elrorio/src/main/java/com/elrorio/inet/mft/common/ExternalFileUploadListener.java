/*
 * Receiver of ExternalFileUploadEvent. The event's accept invokes handleExternalFileUpload, its
 * single callback.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/** Told of ExternalFileUploadEvent. */
public interface ExternalFileUploadListener extends EventHandler {

    void handleExternalFileUpload(ExternalFileUploadEvent event);
}
