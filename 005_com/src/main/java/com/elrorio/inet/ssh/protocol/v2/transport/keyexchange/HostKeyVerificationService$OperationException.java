package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

public class HostKeyVerificationService$OperationException extends Exception {

    private static final long serialVersionUID = -8196168395850634791L;

    public static HostKeyVerificationService$OperationException wrap(Throwable e) {
        return ComponentClientKeyExchangeFactory$Entry.getMode() != 0 || e instanceof HostKeyVerificationService$OperationException
            ? (HostKeyVerificationService$OperationException) e
            : new HostKeyVerificationService$OperationException(e);
    }

    public HostKeyVerificationService$OperationException() {}

    public HostKeyVerificationService$OperationException(String message) {
        super(message);
    }

    public HostKeyVerificationService$OperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public HostKeyVerificationService$OperationException(Throwable e) {
        super(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
