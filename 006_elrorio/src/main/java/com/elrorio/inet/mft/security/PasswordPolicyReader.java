/*
 * Read-only source of password policy settings for PasswordPolicy; its Integer and Long getters
 * may return null, which PasswordPolicy treats as that rule being disabled.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicyReader {

    Integer getMinPasswordLength();

    Long getMaxPasswordAge();

    Integer getPasswordExpirationNotificationDays();

    Integer getEqualPasswordsHistoryLength();

    boolean isUppercaseRequired();

    boolean isLowercaseRequired();

    boolean isNumericRequired();

    boolean isNonAlphaNumericRequired();

    boolean isNonCompliantPasswordLoginDenied();

}
