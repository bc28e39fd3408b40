package com.elrorio.inet.transfer.protocol.message;

/**
 * The code of an error reply. It travels as its number (one byte, ErrorCodeCodec) or as its name
 * (ErrorNameCodec); no caller names the codes, so a code is known by its number and its name is
 * that number's text.
 */
public final class ErrorCode {

    public final int code;

    private ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Any int is accepted. Each call makes a new instance, so compare code values, not instances.
     */
    public static ErrorCode forCode(int code) {
        return new ErrorCode(code);
    }

    /** The code of a name; a name that is no code throws IllegalArgumentException. */
    public static ErrorCode valueOf(String name) {
        // valueOf("42") gives code 42, and name() returns "42" again. A null name also throws, as
        // NumberFormatException.
        return forCode(Integer.parseInt(name));
    }

    public String name() {
        return Integer.toString(code);
    }

    @Override
    public String toString() {
        return name();
    }
}
