package com.elrorio.inet.scp.protocol.marshaling;

/** The options of the remote scp command line that select the transfer mode. */
public enum CommandOption {
    READ('f'),
    WRITE('t'),
    RECURSIVE('r'),
    PRESERVE_FILE_ATTRIBUTES('p'),
    TARGET_DIRECTORY('d');

    public final char value;

    CommandOption(char value) {
        this.value = value;
    }

    /**
     * Linear lookup by letter. An unknown letter throws IllegalArgumentException with the letter
     * as its message, e.g. 'x' gives "x".
     */
    public static CommandOption optionFor(char value) {
        for (CommandOption option : values()) {
            if (option.value == value) {
                return option;
            }
        }
        throw new IllegalArgumentException(String.valueOf(value));
    }
}
