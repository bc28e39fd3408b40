/*
 * Refusal result for a login password that fails the strength rules; it carries the policy's
 * requirements rather than the password itself, so a caller can tell the user the whole rule set.
 * As a PasswordCheckResult its toString is the class name, which CredentialCheckException takes as
 * its message.
 */
package com.elrorio.inet.mft;

/** The login password does not meet the policy (which requires the listed properties). */
public class LoginPasswordNotCompliant extends PasswordCheckResult {
    /**
     * Boxed, so it can hold null as well as a length; the policy's other rules are plain flags.
     */
    private final Integer minPasswordLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    /**
     * Each flag is true when the policy demands that character class, whether or not this password
     * had one.
     */
    private final boolean nonAlphaNumericRequired;

    public LoginPasswordNotCompliant(Integer minPasswordLength, boolean uppercaseRequired, boolean lowercaseRequired, boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minPasswordLength = minPasswordLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }
}
