package com.elrorio.inet.ipclient;

/**
 * Thrown when an IP client cannot connect or disconnect.
 */
public class IpClientException extends Exception {

    public IpClientException(String message, Exception cause) {
        super(message, cause);
    }
}
