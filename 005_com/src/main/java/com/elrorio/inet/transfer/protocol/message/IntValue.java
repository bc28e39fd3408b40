package com.elrorio.inet.transfer.protocol.message;

/** A reply carrying one int value. */
public class IntValue extends FtpMessage {

    public final int value;

    /**
     * Carries any int, negatives included, and nothing is checked.
     */
    public IntValue(int value) {
        this.value = value;
    }
}
