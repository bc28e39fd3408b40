package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ssh.authentication.AuthenticationException;

/**
 * A password that does not meet the domain's password rules: carries the rules to show the user.
 */
public class AuthenticationException2 extends AuthenticationException {

    private final int minLength;
    private final boolean uppercase;
    private final boolean lowercase;
    private final boolean numeric;
    private final boolean nonAlphaNumeric;

    public AuthenticationException2(int minLength, boolean uppercase, boolean lowercase, boolean numeric, boolean nonAlphaNumeric) {
        this.minLength = minLength;
        this.uppercase = uppercase;
        this.lowercase = lowercase;
        this.numeric = numeric;
        this.nonAlphaNumeric = nonAlphaNumeric;
    }

    /** The minimum password length, or null when the rules set none. */
    public Integer getReason() {
        // Rules without a length give null, not zero: minLength 0 gives null, minLength 8 gives 8.
        return minLength > 0 ? new Integer(minLength) : null;
    }

    /**
     * True when any of the four character rules, non-alphanumeric included, applies.
     */
    public boolean hasFailedChecks() {
        return uppercase || lowercase || numeric || nonAlphaNumeric;
    }

    public boolean firstCheckFailed() {
        return uppercase;
    }

    public boolean secondCheckFailed() {
        return lowercase;
    }

    public boolean thirdCheckFailed() {
        return numeric;
    }
}
