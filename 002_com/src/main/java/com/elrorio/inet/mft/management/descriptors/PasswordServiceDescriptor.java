/*
 * Holds a password policy and checks candidate passwords against it. Numeric settings are nullable
 * objects, where null switches a rule off. The boolean flags default to false, which also means
 * off. Each assert method applies one rule to a char array and returns normally when the password
 * passes or the rule is off. Otherwise it throws BadPasswordException with a message from the
 * class's string table, or PasswordRepeatedException for reuse. The checks are independent of each
 * other, so callers choose which to run and in what order. None of them changes the descriptor's
 * state.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.PasswordPolicyReader;
import com.elrorio.inet.mft.security.PasswordPolicyWriter;
import com.elrorio.inet.vfs.Account;

public class PasswordServiceDescriptor implements ServiceDescriptor, PasswordPolicyReader, PasswordPolicyWriter
{
    /**
     * Null disables the length check in assertLengthValid.
     */
    private Integer minPasswordLength;
    private Long maxPasswordAge;
    private Integer passwordExpirationNotificationDays;
    /**
     * How many earlier passwords to compare against. Null disables assertNotRepeated entirely.
     */
    private Integer equalPasswordsHistoryLength;
    private boolean uppercaseRequired;
    private boolean lowercaseRequired;
    private boolean numericRequired;
    private boolean nonAlphaNumericRequired;
    /**
     * Stored and exposed through the reader interface like the other flags; the shown checks do
     * not consult it.
     */
    private boolean nonCompliantPasswordLoginDenied;


    public PasswordServiceDescriptor()
    {
    }

    public Integer getMinPasswordLength()
    {
        return minPasswordLength;
    }

    public void setMinPasswordLength(Integer minPasswordLength)
    {
        this.minPasswordLength = minPasswordLength;
    }

    public Long getMaxPasswordAge()
    {
        return maxPasswordAge;
    }

    public void setMaxPasswordAge(Long maxPasswordAge)
    {
        this.maxPasswordAge = maxPasswordAge;
    }

    public Integer getPasswordExpirationNotificationDays()
    {
        return passwordExpirationNotificationDays;
    }

    public void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays)
    {
        this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
    }

    public Integer getEqualPasswordsHistoryLength()
    {
        return equalPasswordsHistoryLength;
    }

    public void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength)
    {
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
    }

    public boolean isUppercaseRequired()
    {
        return uppercaseRequired;
    }

    public void setUppercaseRequired(boolean uppercaseRequired)
    {
        this.uppercaseRequired = uppercaseRequired;
    }

    public boolean isLowercaseRequired()
    {
        return lowercaseRequired;
    }

    public void setLowercaseRequired(boolean lowercaseRequired)
    {
        this.lowercaseRequired = lowercaseRequired;
    }

    public boolean isNumericRequired()
    {
        return numericRequired;
    }

    public void setNumericRequired(boolean numericRequired)
    {
        this.numericRequired = numericRequired;
    }

    public boolean isNonAlphaNumericRequired()
    {
        return nonAlphaNumericRequired;
    }

    public void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired)
    {
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public boolean isNonCompliantPasswordLoginDenied()
    {
        return nonCompliantPasswordLoginDenied;
    }

    public void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied)
    {
        this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
    }

    public String toString()
    {
        return strings[6];
    }

    /**
     * Compares char count against the minimum. With a minimum of 8, a 3-char password throws, with
     * a message built as a prefix entry, the number 8 and a suffix entry. A null minimum lets any
     * length through, including an empty array.
     */
    public void assertLengthValid(char[] charPassword) throws PasswordServiceDescriptor.BadPasswordException
    {
        if (minPasswordLength != null && charPassword.length < minPasswordLength)
        {
            throw new PasswordServiceDescriptor.BadPasswordException(strings[1] + minPasswordLength + strings[0]);
        }
    }

    /**
     * Returns at the first uppercase character found. When the rule is on, an empty password
     * always throws, because the loop finds nothing.
     */
    public void assertUppercaseIncluded(char[] charPassword) throws PasswordServiceDescriptor.BadPasswordException
    {
        if(!uppercaseRequired)
        {
            return;
        }
        for (int i = 0; i < charPassword.length; i++)
        {
            if (Character.isUpperCase(charPassword[i]))
            {
                return;
            }
        }
        throw new PasswordServiceDescriptor.BadPasswordException(strings[3]);
    }

    /**
     * Same early-return scan as the uppercase check, using Character.isLowerCase.
     */
    public void assertLowercaseIncluded(char[] charPassword) throws PasswordServiceDescriptor.BadPasswordException
    {
        if(!lowercaseRequired)
        {
            return;
        }
        for (int i = 0; i < charPassword.length; i++)
        {
            if (Character.isLowerCase(charPassword[i]))
            {
                return;
            }
        }
        throw new PasswordServiceDescriptor.BadPasswordException(strings[5]);
    }

    /**
     * Character.isDigit also accepts digits from non-Latin scripts, so those satisfy the rule as
     * well.
     */
    public void assertNumericIncluded(char[] charPassword) throws PasswordServiceDescriptor.BadPasswordException
    {
        if(!numericRequired)
        {
            return;
        }

        for (int i = 0; i < charPassword.length; i++)
        {
            if (Character.isDigit(charPassword[i]))
            {
                return;
            }
        }
        throw new PasswordServiceDescriptor.BadPasswordException(strings[2]);
    }

    /**
     * Any char that is neither a letter nor a digit counts, including spaces and punctuation. For
     * example, "abc def" passes because of the space.
     */
    public void assertNonAlphaNumericIncluded(char[] charPassword) throws PasswordServiceDescriptor.BadPasswordException
    {
        if(!nonAlphaNumericRequired)
        {
            return;
        }
        for (int i = 0; i < charPassword.length; i++)
        {
            if (!Character.isLetterOrDigit(charPassword[i]))
            {
                return;
            }
        }
        throw new PasswordServiceDescriptor.BadPasswordException(strings[4]);
    }

    /**
     * The null check short-circuits before the account is touched, so a null account only matters
     * once a history length is set. The actual comparison against earlier passwords is done by
     * Account.isUsedPassword.
     */
    public void assertNotRepeated(char[] charPassword, Account account) throws PasswordServiceDescriptor.PasswordRepeatedException
    {
        if(equalPasswordsHistoryLength != null && account.isUsedPassword(charPassword, equalPasswordsHistoryLength))
        {
            throw new PasswordServiceDescriptor.PasswordRepeatedException();
        }
    }

    private static final String[] strings = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) buf[0] ^= (char) 126;
        return buf;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, length = buf.length; length > i; i++)
            switch (i%5) {
            case 0: buf[i] ^= (char) 69; break;
            case 1: buf[i] ^= (char) 34; break;
            case 2: buf[i] ^= (char) 50; break;
            case 3: buf[i] ^= (char) 92; break;
            default: buf[i] ^= (char) 126; break;
        }
        return new String(buf).intern();
    }

    /** A password that does not meet a strength rule of this policy. */
    public static class BadPasswordException extends Exception {

        /**
         * Carries the rule-specific text chosen by the failing assert method.
         */
        public BadPasswordException(String message) {
            super(message);
        }
    }

    /** A new password among the last ones used. */
    public static class PasswordRepeatedException extends Exception {

        /**
         * Has no message; the exception type alone signals reuse.
         */
        public PasswordRepeatedException() {
            super();
        }
    }
}
