package com.elrorio.inet;

/**
 * Progress of a {@link TransferStrategy} copy.
 */
public interface TransferListener {

    /**
     * bytes is the count in this block. totalBytes is the running sum including it.
     */
    void dataTransferred(TransferStrategy strategy, long bytes, long totalBytes);

    void transferCompleted(TransferStrategy strategy, long totalBytes, Throwable error);
}
