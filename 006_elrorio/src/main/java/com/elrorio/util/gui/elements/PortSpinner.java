package com.elrorio.util.gui.elements;

/**
 * A spinner for a TCP port number.
 */
public class PortSpinner extends IntegerSpinner {

    public PortSpinner() {
        // Ports 1 to 65535, starting at 1; port 0 is not offered.
        this(1L, 65535L, 1L);
    }

    public PortSpinner(long low, long high) {
        this(low, high, low);
    }

    public PortSpinner(long low, long high, long value) {
        // Steps by 1.
        super(low, high, 1L, value);
    }
}
