/*
 * Enforces a password policy for one domain: it checks candidate and login passwords against
 * length, character-class, history and age rules, and once a day it warns accounts whose passwords
 * are near expiry. The constructor copies the policy into final fields, then registers this
 * handler for three event types through the domain. Validation methods record failures on the
 * event rather than throwing. Each rule check raises an internal exception that the validator maps
 * to one violation object. The daily check builds an email from domain resources for each
 * qualifying account, then sets an account option so later runs skip that account.
 */
package com.elrorio.inet.mft.security;


import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.EmailMessage;
import com.elrorio.inet.mft.LoginPasswordComplexityViolation;
import com.elrorio.inet.mft.LoginPasswordExpiredViolation;
import com.elrorio.inet.mft.PasswordComplexityViolation;
import com.elrorio.inet.mft.PasswordHistoryViolation;
import com.elrorio.inet.mft.PasswordValidationEvent;
import com.elrorio.inet.mft.common.ResourceLoader;
import com.elrorio.inet.mft.datastore.AccountRepository;

import com.elrorio.inet.ssh.authentication.requests.PasswordExpiredException;
import com.elrorio.inet.vfs.Account;

import com.elrorio.inet.mft.AuthenticationListener;
import com.elrorio.inet.mft.PasswordValidationListener;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.DataStoreListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;

public class PasswordPolicyHandler extends AbstractMftComponent implements CurrentTimeHandler {

    private static final String senderSettingKey = decodeString(toCharArrayXor(""));
    private static final String bodyTemplateKey = decodeString(toCharArrayXor(""));
    private static final String loginPlaceholder = decodeString(toCharArrayXor(""));
    private static final String datePlaceholder = decodeString(toCharArrayXor(""));
    private static final String dateFormatPattern = decodeString(toCharArrayXor(""));

    /**
     * A null Integer or Long setting turns its rule off: checkMinLength, checkPasswordHistory,
     * checkPasswordAge and the expiry scan each return early on null.
     */
    private final Integer minPasswordLength;
    private final Long maxPasswordAge;
    private final Integer passwordExpirationNotificationDays;
    private final Integer equalPasswordsHistoryLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;
    private final boolean nonCompliantPasswordLoginDenied;
    /**
     * Counts clock ticks modulo 1440; it starts at -1 so that the first tick brings it to 0 and
     * triggers a scan at once.
     */
    private long minuteCounter;

    public PasswordPolicyHandler(MftDomain domain, PasswordPolicy policy) {
        super(domain);
        this.minPasswordLength = policy.getMinPasswordLength();
        this.maxPasswordAge = policy.getMaxPasswordAge();
        this.passwordExpirationNotificationDays = policy.getPasswordExpirationNotificationDays();
        this.equalPasswordsHistoryLength = policy.getEqualPasswordsHistoryLength();
        this.uppercaseRequired = policy.isUppercaseRequired();
        this.lowercaseRequired = policy.isLowercaseRequired();
        this.numericRequired = policy.isNumericRequired();
        this.nonAlphaNumericRequired = policy.isNonAlphaNumericRequired();
        this.nonCompliantPasswordLoginDenied = policy.isNonCompliantPasswordLoginDenied();
        // The increment in onCurrentTime turns -1 into 0, so the first expiry scan runs on the
        // first tick rather than 1440 ticks later.
        minuteCounter = -1L;
        // bindEvents runs last, after every field is set, so no event can reach a half-built
        // handler.
        logger.log(Level.INFO, strings[0] + this.domain);
        bindEvents();
    }

    /**
     * Expiry warnings need both a notice period and a maximum age; without either setting the tick
     * is ignored and the counter does not move.
     */
    public void onCurrentTime(CurrentTimeEvent currentTimeEvent) {
        if (passwordExpirationNotificationDays == null || maxPasswordAge == null) {
            return;
        }
        // the expiration check runs once every 1440 ticks
        minuteCounter = ++minuteCounter % (24 * 60);
        // Worked example: the ticks bring the counter to 0, 1, …, 1439, then 0 again. A scan
        // therefore starts on tick 1 and again on tick 1441.
        if (minuteCounter != 0) {
            return;
        }
        // The scan runs on its own daemon thread, so the tick caller does not wait on the account
        // store or mail, and the thread does not keep the JVM alive.
        Thread t = new ExpirationCheckThread(this);
        t.setDaemon(true);
        t.start();
    }

    /**
     * The checks run in a fixed order, and the first failure skips the rest. Any complexity
     * failure yields a single violation that lists every complexity setting, so the caller cannot
     * tell which rule failed. An empty password fails every character-class rule that is switched
     * on.
     */
    public void validatePassword(PasswordValidationEvent validatePasswordEvent) {
        try {
            checkMinLength(validatePasswordEvent.getPassword());
            checkUppercase(validatePasswordEvent.getPassword());
            checkLowercase(validatePasswordEvent.getPassword());
            checkDigits(validatePasswordEvent.getPassword());
            checkNonAlphaNumeric(validatePasswordEvent.getPassword());

            // History is checked only when the event asks for it, and only after all complexity
            // checks have passed.
            if (validatePasswordEvent.isHistoryCheckRequired()) {
                checkPasswordHistory(validatePasswordEvent.getPassword(), validatePasswordEvent.getAccount());
            }
        } catch (PasswordComplexityException e) {
            validatePasswordEvent.setError(new PasswordComplexityViolation(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
        } catch (PasswordReuseException e) {
            // This path is reached only when the history length is non-null, because
            // checkPasswordHistory returns before throwing otherwise.
            validatePasswordEvent.setError(new PasswordHistoryViolation(equalPasswordsHistoryLength.intValue()));
        }
    }

    /**
     * Complexity is enforced at login only when the policy denies login with non-compliant
     * passwords. Age is checked whenever an account is present, and a failure is recorded as a
     * login violation rather than thrown.
     */
    public void validateChangedPassword(AuthenticationEvent validateChangedPasswordEvent) {
        try {
            if (nonCompliantPasswordLoginDenied) {
                checkMinLength(validateChangedPasswordEvent.getPassword());
                checkUppercase(validateChangedPasswordEvent.getPassword());
                checkLowercase(validateChangedPasswordEvent.getPassword());
                checkDigits(validateChangedPasswordEvent.getPassword());
                checkNonAlphaNumeric(validateChangedPasswordEvent.getPassword());
            }

            if (validateChangedPasswordEvent.getAccount() != null) {
                checkPasswordAge(validateChangedPasswordEvent.getPassword(), validateChangedPasswordEvent.getAccount());
            }
        } catch (PasswordComplexityException e) {
            validateChangedPasswordEvent.setError(new LoginPasswordComplexityViolation(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
        } catch (PasswordExpiredException e) {
            validateChangedPasswordEvent.setError(new LoginPasswordExpiredViolation());
        }
    }

    /**
     * Copies all nine settings, nulls included, so the target mirrors exactly which rules are on.
     */
    public void copyPolicyTo(PasswordRules o) {
        o.setMinPasswordLength(minPasswordLength);
        o.setMaxPasswordAge(maxPasswordAge);
        o.setPasswordExpirationNotificationDays(passwordExpirationNotificationDays);
        o.setEqualPasswordsHistoryLength(equalPasswordsHistoryLength);
        o.setUppercaseRequired(uppercaseRequired);
        o.setLowercaseRequired(lowercaseRequired);
        o.setNumericRequired(numericRequired);
        o.setNonAlphaNumericRequired(nonAlphaNumericRequired);
        o.setNonCompliantPasswordLoginDenied(nonCompliantPasswordLoginDenied);
    }

    /**
     * Each event class is loaded by name the first time it is needed and cached in a static field,
     * so later bind and unbind calls skip the lookup.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind((PasswordPolicyHandler.eventType1 == null ? (PasswordPolicyHandler.eventType1 = PasswordPolicyHandler.loadClass(strings[1])) : PasswordPolicyHandler.eventType1), this);
        domain.bind((PasswordPolicyHandler.eventType2 == null ? (PasswordPolicyHandler.eventType2 = PasswordPolicyHandler.loadClass(strings[3])) : PasswordPolicyHandler.eventType2), this);
        domain.bind((PasswordPolicyHandler.eventType3 == null ? (PasswordPolicyHandler.eventType3 = PasswordPolicyHandler.loadClass(strings[2])) : PasswordPolicyHandler.eventType3), this);
    }

    /**
     * Unbinds this class's three event types before calling super, which is the reverse of the
     * order used in bindEvents.
     */
    protected synchronized void unbindEvents() {
        domain.unbind((PasswordPolicyHandler.eventType1 == null ? (PasswordPolicyHandler.eventType1 = PasswordPolicyHandler.loadClass(strings[1])) : PasswordPolicyHandler.eventType1), this);
        domain.unbind((PasswordPolicyHandler.eventType2 == null ? (PasswordPolicyHandler.eventType2 = PasswordPolicyHandler.loadClass(strings[3])) : PasswordPolicyHandler.eventType2), this);
        domain.unbind((PasswordPolicyHandler.eventType3 == null ? (PasswordPolicyHandler.eventType3 = PasswordPolicyHandler.loadClass(strings[2])) : PasswordPolicyHandler.eventType3), this);
        super.unbindEvents();
    }

    /**
     * Loads every account and sends a notice to each one whose password expires before the end of
     * the notice period. Expired passwords count too. Any exception stops the scan and is logged
     * as a warning.
     */
    private void checkPasswordExpirations() {
        logger.log(Level.INFO, strings[4]);
        try {
            AccountRepository r = new AccountRepository(domain);
            Account[] accounts = r.execute().getAccounts();

            long maxAge = maxPasswordAge;
            // Integer days times a long constant is computed in long arithmetic, so large day
            // counts do not overflow int. Example: 7 days gives now + 604,800,000 ms.
            long cutoff = System.currentTimeMillis() + passwordExpirationNotificationDays * 24L * 60L * 60L * 1000L;

            for (Account account : accounts) {
                Date expirationDate = account.getPasswordDate();

                // Accounts with no password date cannot be aged and are skipped.
                if (expirationDate == null) {
                    continue;
                }

                // maxAge is added to a millisecond timestamp, so it is in milliseconds. Example:
                // with a password set at T and a 30-day age, the expiry is T + 2,592,000,000 ms. A
                // notice goes out once that moment falls at or before the cutoff.
                if (cutoff >= expirationDate.getTime() + maxAge) {
                    sendExpiryNotice(account, new Date(expirationDate.getTime() + maxAge));
                }
            }
            logger.log(Level.INFO, strings[6]);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[5], e);
        }
    }

    /**
     * Any non-null value under the option key marks the account as already notified, and that
     * suppresses repeats. The flag is set only after send() returns, so a failed send leaves the
     * account eligible on the next daily scan.
     */
    private void sendExpiryNotice(Account account, Date expirationDate) {
        if (account.getOptions().get(strings[9]) != null) {
            return;
        }

        // An account without a valid email address is logged and skipped, and it is not flagged,
        // so it is checked again each day.
        if (!StringTools.isValidString(account.getEmailAddress())) {
            logger.log(Level.INFO, strings[11] + account.getLogin() + strings[12]);
            return;
        }

        try {
            String senderAddress = new ResourceLoader(domain, strings[10]).load().getString(senderSettingKey);
            String bodyTemplate = new ResourceLoader(domain, strings[13]).load().getString(bodyTemplateKey);
            // replaceAll treats each placeholder as a regular expression and each replacement as a
            // replacement string. The date is formatted with a new SimpleDateFormat on each call,
            // because that class is not thread-safe.
            String body =
              bodyTemplate.
                replaceAll(loginPlaceholder, account.getLogin()).
                replaceAll(datePlaceholder, new SimpleDateFormat(dateFormatPattern).format(expirationDate));

            logger.log(Level.INFO, strings[14] + account.getLogin() + strings[17]);

            EmailMessage message = new EmailMessage(domain, "", account.getEmailAddress(), senderAddress, body);
            message.send();

            // The flag is written into the account's options map. This method does not store the
            // account afterwards.
            Map options = account.getOptions();
            options.put(strings[9], Boolean.TRUE);

            logger.log(Level.INFO, strings[8] + account.getLogin() + strings[15]);
        } catch (Throwable t) {
            // Catching Throwable keeps one account's failure from stopping the scan of the
            // remaining accounts.
            logger.log(Level.WARNING, strings[16] + account.getLogin() + strings[7], t);
        }
    }

    private void checkMinLength(char[] password) throws PasswordComplexityException {
        if (minPasswordLength == null) {
            return;
        }

        // Length counts chars, so a character outside the Basic Multilingual Plane counts as two.
        if (password.length < minPasswordLength.intValue()) {
            throw new PasswordComplexityException(null);
        }
    }

    private void checkUppercase(char[] password) throws PasswordComplexityException {
        if (!uppercaseRequired) {
            return;
        }

        for (int i = 0; i < password.length; i++) {
            if (Character.isUpperCase(password[i])) {
                return;
            }
        }

        throw new PasswordComplexityException(null);
    }

    private void checkLowercase(char[] password) throws PasswordComplexityException {
        if (!lowercaseRequired) {
            return;
        }

        for (int i = 0; i < password.length; i++) {
            if (Character.isLowerCase(password[i])) {
                return;
            }
        }

        throw new PasswordComplexityException(null);
    }

    private void checkDigits(char[] password) throws PasswordComplexityException {
        if (!numericRequired) {
            return;
        }

        for (int i = 0; i < password.length; i++) {
            if (Character.isDigit(password[i])) {
                return;
            }
        }

        throw new PasswordComplexityException(null);
    }

    /**
     * Any char that is neither a letter nor a digit satisfies this rule, whitespace included.
     */
    private void checkNonAlphaNumeric(char[] password) throws PasswordComplexityException {
        if (!nonAlphaNumericRequired) {
            return;
        }

        for (int i = 0; i < password.length; i++) {
            if (!Character.isLetterOrDigit(password[i])) {
                return;
            }
        }

        throw new PasswordComplexityException(null);
    }

    /**
     * The account decides reuse against the configured number of past passwords.
     */
    private void checkPasswordHistory(char[] password, Account c) throws PasswordReuseException {
        if (equalPasswordsHistoryLength == null) {
            return;
        }

        if (c.isUsedPassword(password, equalPasswordsHistoryLength)) {
            throw new PasswordReuseException(null);
        }
    }

    private void checkPasswordAge(char[] password, Account c) throws PasswordExpiredException {
        if (maxPasswordAge == null) {
            return;
        }

        // A password the account does not accept is never reported as expired. A wrong password
        // gives no hint about the age of the real one.
        if (!c.accepts(password)) {
            return;
        }

        // Expiry is strict: a password whose date plus age equals the current millisecond is still
        // valid. A missing date means the password never expires.
        if (c.getPasswordDate() != null && c.getPasswordDate().getTime() + maxPasswordAge.longValue() < System.currentTimeMillis()) {
            throw new PasswordExpiredException(null);
        }
    }

    /**
     * A package-level entry point that lets other code in this package start the private
     * expiration scan.
     */
    static void runExpirationCheck(PasswordPolicyHandler password) {
        password.checkPasswordExpirations();
    }

    // resolves an event class by name, rethrowing a missing class as NoClassDefFoundError
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // A missing class surfaces as NoClassDefFoundError, and the ClassNotFoundException
                // is kept as its cause.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * A single-character input is first xored with 5. Longer inputs pass through unchanged to
     * decodeString, which changes the array in place.
     */
    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 5);
        }
        return chars;
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }

    // xors each char with a key that repeats every five positions
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x46;
                    break;
                case 1:
                    chars[i] ^= 0x5b;
                    break;
                case 2:
                    chars[i] ^= 0x36;
                    break;
                case 3:
                    chars[i] ^= 0x6f;
                    break;
                default:
                    chars[i] ^= 0x05;
            }
        }

        // Interning means that equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Class caches filled lazily by bindEvents and unbindEvents, shared by all instances.
     */
    static Class eventType1;
    static Class eventType2;
    static Class eventType3;

    /**
     * Decoded once at class initialization and used for log text, resource names, the notice
     * option key and event class names.
     */
    private static final String[] strings = new String[18];

    static {
        strings[0] = decodeString(toCharArrayXor(""));
        strings[1] = decodeString(toCharArrayXor(""));
        strings[2] = decodeString(toCharArrayXor(""));
        strings[3] = decodeString(toCharArrayXor(""));
        strings[4] = decodeString(toCharArrayXor(""));
        strings[5] = decodeString(toCharArrayXor(""));
        strings[6] = decodeString(toCharArrayXor(""));
        strings[7] = decodeString(toCharArrayXor(""));
        strings[8] = decodeString(toCharArrayXor(""));
        strings[9] = decodeString(toCharArrayXor(""));
        strings[10] = decodeString(toCharArrayXor(""));
        strings[11] = decodeString(toCharArrayXor(""));
        strings[12] = decodeString(toCharArrayXor(""));
        strings[13] = decodeString(toCharArrayXor(""));
        strings[14] = decodeString(toCharArrayXor(""));
        strings[15] = decodeString(toCharArrayXor(""));
        strings[16] = decodeString(toCharArrayXor(""));
        strings[17] = decodeString(toCharArrayXor(""));
    }

}
