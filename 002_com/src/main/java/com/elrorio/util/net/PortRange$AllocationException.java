package com.elrorio.util.net;

public final class PortRange$AllocationException extends Exception {
    public PortRange$AllocationException(String s) {
        super(s);
    }
}
