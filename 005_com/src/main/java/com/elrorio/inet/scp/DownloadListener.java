/*
 * Turns a download's start, progress and completion callbacks into events dispatched through Scp.
 * The start callback records the name, size and start time that the later events reuse.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.events.ScpFileDownloadedEvent;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.util.Clock;

class DownloadListener implements FileService.TransferListener {

    final Scp scp;
    private long startTime;
    private String fileName;
    private long fileSize;

    DownloadListener(Scp scp) {
        this.scp = scp;
    }

    @Override
    public void onTransferStarted(String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        // The start callback has to arrive first. Otherwise progress and completion events carry a
        // null name and a zero size.
        this.startTime = Clock.currentTime();
    }

    @Override
    public void onTransferProgress(long totalBytesReceived) {
        Scp.dispatchEvent(scp, new ScpTransferProgressEvent(scp, fileName, totalBytesReceived, fileSize, 1));
    }

    @Override
    public void onTransferCompleted(long receivedBytes) {
        Scp.dispatchEvent(scp, new ScpFileDownloadedEvent(scp, fileName, receivedBytes, Clock.elapsedSince(startTime)));
    }
}
