package com.elrorio.util.net;

public class SSLContextTools$CreationException extends Exception {
    public SSLContextTools$CreationException(Throwable cause) {
        super(cause);
    }
}
