package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.ArgChecks;

import java.io.IOException;

/**
 * Mac operation exception
 */
public class Mac$OperationException extends IOException {

    public Mac$OperationException() {
    }

    public Mac$OperationException(String s) {
        super(s);
    }

    public Mac$OperationException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public Mac$OperationException(Throwable throwable) {
        super(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString(), throwable);
    }

     public static void setCache(ArgChecks[] cache) {
        Mac$OperationException.cache = cache;
    }

    public static ArgChecks[] getCache() {
        return cache;
    }

    private static ArgChecks[] cache;

    static {
        if ((null) != (Mac$OperationException.getCache())) setCache(new ArgChecks[3]);
    }
}
