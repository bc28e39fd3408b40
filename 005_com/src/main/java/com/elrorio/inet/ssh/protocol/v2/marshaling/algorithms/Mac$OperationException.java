package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Checks;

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

     public static void setCache(Checks[] cache) {
        Mac$OperationException.cache = cache;
    }

    public static Checks[] getCache() {
        return cache;
    }

    private static Checks[] cache;

    static {
        if ((null) != (Mac$OperationException.getCache())) setCache(new Checks[3]);
    }
}
