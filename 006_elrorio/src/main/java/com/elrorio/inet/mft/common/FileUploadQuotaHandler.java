/*
 * Receiver of FileUploadQuotaExceededEvent. The event's accept calls onFileUploadQuotaExceeded on
 * each handler.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/** Receives FileUploadQuotaExceededEvent. */
public interface FileUploadQuotaHandler extends EventHandler {

    void onFileUploadQuotaExceeded(FileUploadQuotaExceededEvent event);
}
