package com.elrorio.inet.mft.management.server;

/**
 * A management request named a domain (or another resource) that does not exist.
 */
public class ResourceOperationException extends Exception {

    /**
     * The name of the missing resource becomes the exception message.
     */
    public ResourceOperationException(String name) {
        super(name);
    }
}
