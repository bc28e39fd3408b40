package com.elrorio.inet.mft.transport.web.multipart;

/** Told of the bytes written to an upload's temporary store (MonitoredOutputStream). */
public interface OutputStreamListener {

    void start();

    /**
     * Reports a count of bytes written to an upload's store, as an int.
     */
    void bytesRead(int numBytes);

    void error(String message);

    void done();
}
