package com.elrorio.inet.mft.transport.web.multipart;

/** A multipart request could not be parsed. */
public class MultipartException extends Exception {

    /**
     * Takes only a message; no cause can be attached.
     */
    public MultipartException(String message) {
        super(message);
    }
}
