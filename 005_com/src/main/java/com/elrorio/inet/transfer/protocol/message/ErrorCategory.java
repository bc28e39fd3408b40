package com.elrorio.inet.transfer.protocol.message;

/** The category of an error text (TextEnum); it travels as its label. */
public final class ErrorCategory {

    public final String label;

    private ErrorCategory(String label) {
        this.label = label;
    }

    /**
     * Null throws IllegalArgumentException, so label is never null. Each call makes a new
     * instance, so compare labels, not instances.
     */
    public static ErrorCategory fromLabel(String label) {
        if (label == null) {
            throw new IllegalArgumentException();
        }
        return new ErrorCategory(label);
    }

    @Override
    public String toString() {
        return label;
    }
}
