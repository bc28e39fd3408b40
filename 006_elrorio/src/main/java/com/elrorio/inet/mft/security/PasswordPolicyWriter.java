/*
 * Receives password policy settings from PasswordPolicy.applyTo, one call per setting, mirroring
 * PasswordPolicyReader. The wrapper-typed setters can receive null, which means that rule is
 * disabled.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicyWriter {

    void setMinPasswordLength(Integer minPasswordLength);

    void setMaxPasswordAge(Long maxPasswordAge);

    void setPasswordExpirationNotificationDays(Integer expirationNotificationDays);

    void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength);

    void setUppercaseRequired(boolean uppercaseRequired);

    void setLowercaseRequired(boolean lowercaseRequired);

    void setNumericRequired(boolean numericRequired);

    void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired);

    void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied);
}
