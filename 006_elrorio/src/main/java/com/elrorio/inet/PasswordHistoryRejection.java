package com.elrorio.inet;

/** A password change was refused: the new password is one of the last ones used. */
public class PasswordHistoryRejection extends PasswordChangeRejection {

    private final int historySize;

    /**
     * historySize is stored as given; no range check, so zero or a negative count passes through.
     */
    public PasswordHistoryRejection(int historySize) {
        this.historySize = historySize;
    }

    /** How many of the last passwords may not be used again. */
    public int getCode() {
        // Returns the history size, not an error code; the getter name does not match the value.
        return historySize;
    }
}
