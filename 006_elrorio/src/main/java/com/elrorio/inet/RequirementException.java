package com.elrorio.inet;

/**
 * A password change was refused: the new password does not meet the password policy (its minimum length,
 * the character classes it must hold).
 */
public class RequirementException extends PasswordChangeRejection {

    /**
     * Integer, not int, so null can mean the policy sets no minimum length.
     */
    private final Integer minLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;

    public RequirementException(Integer minLength, boolean uppercaseRequired, boolean lowercaseRequired,
                                boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minLength = minLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    /** The minimum length; null when the policy sets none. */
    public Integer getReason() {
        return minLength;
    }

    public boolean hasViolations() {
        // minLength is not part of this test; a refusal for length alone returns false here.
        return uppercaseRequired || lowercaseRequired || numericRequired || nonAlphaNumericRequired;
    }

    /**
     * The first, second and third rules are uppercase, lowercase and numeric, in constructor
     * argument order.
     */
    public boolean violatesFirstRule() {
        return uppercaseRequired;
    }

    public boolean violatesSecondRule() {
        return lowercaseRequired;
    }

    public boolean violatesThirdRule() {
        return numericRequired;
    }
}
