package com.elrorio.inet;

/**
 * Takes the chunks a ChunkedOutputStream cuts from what is written to it (an SSH channel sends them).
 */
public interface PacketSink {

    /**
     * Receives one chunk per call, tagged with its stream id.
     */
    void send(Long streamId, byte[] data);
}
