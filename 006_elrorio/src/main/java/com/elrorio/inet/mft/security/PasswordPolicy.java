/*
 * Enforces password rules read once from a PasswordPolicyReader. It vets new passwords, checks
 * passwords presented at login, and sends expiry reminder emails. The check helpers signal failure
 * by throwing, and the two validate methods translate those exceptions into result objects set on
 * the event, so callers read the event rather than catch anything. Reminders are driven by clock
 * events: every 1440th event starts a daemon BackgroundRunner given this policy, and triggerExpiry
 * exposes the account scan to package code. The settings are final after construction, and applyTo
 * copies them out to a PasswordPolicyWriter.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.EmailRequestEvent;
import com.elrorio.inet.mft.LoginPasswordNotCompliant;
import com.elrorio.inet.mft.NewPasswordEvent;
import com.elrorio.inet.mft.NewPasswordNotCompliant;
import com.elrorio.inet.mft.PasswordExpired;
import com.elrorio.inet.mft.CredentialCheck;
import com.elrorio.inet.mft.PasswordRecentlyUsed;
import com.elrorio.inet.mft.common.PropertyRequest;

import com.elrorio.inet.mft.datastore.AccountListRequest;
import com.elrorio.inet.vfs.Account;

import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class PasswordPolicy extends AbstractMftComponent implements CurrentTimeHandler, NewPasswordEvent.Handler, CredentialCheck.Handler {

    private static final String subjectKey = decode(prepare(""));
    private static final String bodyKey = decode(prepare(""));

    /**
     * Used as a regular expression by replaceAll, so any regex metacharacters in it take effect.
     */
    private static final String loginPlaceholder = decode(prepare(""));
    private static final String datePlaceholder = decode(prepare(""));
    /**
     * Pattern for SimpleDateFormat that renders the password date inside the email body.
     */
    private static final String dateFormat = decode(prepare(""));

    /**
     * Null disables the length check; each nullable numeric setting here uses null to mean that
     * rule is off.
     */
    private final Integer minPasswordLength;
    /**
     * Milliseconds, since it is added directly to Date.getTime() values.
     */
    private final Long maxPasswordAge;
    /**
     * Days of advance warning; null turns off the periodic reminder scan entirely.
     */
    private final Integer expirationNotificationDays;
    /**
     * Passed to Account.isUsedPassword; null skips the reuse check.
     */
    private final Integer historyLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;
    /**
     * When false, login checks only password age, and the composition rules apply just to new
     * passwords.
     */
    private final boolean nonCompliantLoginDenied;

    /**
     * Counts clock events modulo 1440 and starts at -1. The first event therefore brings it to 0
     * and triggers a scan immediately.
     */
    private long dayCounter;

    /**
     * Loaded by name on first bind and shared by all instances.
     */
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;

    private static final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    public PasswordPolicy(MftDomain domain, PasswordPolicyReader policy) {
        super(domain);
        minPasswordLength = policy.getMinPasswordLength();
        maxPasswordAge = policy.getMaxPasswordAge();
        expirationNotificationDays = policy.getPasswordExpirationNotificationDays();
        historyLength = policy.getEqualPasswordsHistoryLength();
        uppercaseRequired = policy.isUppercaseRequired();
        lowercaseRequired = policy.isLowercaseRequired();
        numericRequired = policy.isNumericRequired();
        nonAlphaNumericRequired = policy.isNonAlphaNumericRequired();
        nonCompliantLoginDenied = policy.isNonCompliantPasswordLoginDenied();
        dayCounter = -1;

        logger.log(Level.INFO, strings[4] + context);
        // Binding comes last, after every final setting is assigned, so no handler runs before the
        // fields are set.
        bindEvents();
    }

    public void onCurrentTime(CurrentTimeEvent evt) {
        // Without a notice window there is nothing to schedule, and the counter is not advanced
        // either.
        if (expirationNotificationDays == null) {
            return;
        }

        // Check once every 24*60 time events
        dayCounter = ++dayCounter % (24 * 60);
        if (dayCounter != 0) {
            return;
        }

        // Create a separate thread to run this task in
        Thread runner = new BackgroundRunner(this);
        runner.setDaemon(true);
        runner.start();
    }

    public void validateNewPassword(NewPasswordEvent evt) {
        // Checks stop at the first failure. History comes last, so a password that breaks a
        // composition rule reports non-compliance, not reuse.
        try {
            checkMinLength(evt.getPassword());
            checkUppercase(evt.getPassword());
            checkLowercase(evt.getPassword());
            checkDigit(evt.getPassword());
            checkNonAlphaNumeric(evt.getPassword());
            checkHistory(evt.getPassword(), evt.getAccount());
        } catch (ServiceErrorEvent ex) {
            // The result lists every configured requirement, not only the rule that failed.
            evt.setResult(new NewPasswordNotCompliant(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
        } catch (PasswordHistoryViolation ex) {
            // Reached only when historyLength is non-null, because checkHistory throws only then.
            evt.setResult(new PasswordRecentlyUsed(historyLength.intValue()));
        }
    }

    public void validateChangedPassword(CredentialCheck evt) {
        try {
            // When this is off, a password of any shape passes this part at login.
            if (nonCompliantLoginDenied) {
                checkMinLength(evt.getPassword());
                checkUppercase(evt.getPassword());
                checkLowercase(evt.getPassword());
                checkDigit(evt.getPassword());
                checkNonAlphaNumeric(evt.getPassword());
            }
            // Age is checked only when the event carries an account.
            if (evt.getAccount() != null) {
                checkMaxAge(evt.getPassword(), evt.getAccount());
            }
        } catch (ServiceErrorEvent ex) {
            evt.setResult(new LoginPasswordNotCompliant(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired));
        } catch (ServiceDeniedEvent ex) {
            // Composition failures are thrown before age is checked, so a password that is both
            // weak and old reports non-compliance.
            evt.setResult(new PasswordExpired());
        }
    }

    /**
     * Copies every setting, including nulls for disabled rules.
     */
    public void applyTo(PasswordPolicyWriter policy) {
        policy.setMinPasswordLength(minPasswordLength);
        policy.setMaxPasswordAge(maxPasswordAge);
        policy.setPasswordExpirationNotificationDays(expirationNotificationDays);
        policy.setEqualPasswordsHistoryLength(historyLength);
        policy.setUppercaseRequired(uppercaseRequired);
        policy.setLowercaseRequired(lowercaseRequired);
        policy.setNumericRequired(numericRequired);
        policy.setNonAlphaNumericRequired(nonAlphaNumericRequired);
        policy.setNonCompliantPasswordLoginDenied(nonCompliantLoginDenied);
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        // Index order 2, 1, 0 must match unbindEvents so the same three classes are released.
        context.bind(firstEventClass == null ? (firstEventClass = loadClass(strings[2])) : firstEventClass, this);
        context.bind(secondEventClass == null ? (secondEventClass = loadClass(strings[1])) : secondEventClass, this);
        context.bind(thirdEventClass == null ? (thirdEventClass = loadClass(strings[0])) : thirdEventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(firstEventClass == null ? (firstEventClass = loadClass(strings[2])) : firstEventClass, this);
        context.unbind(secondEventClass == null ? (secondEventClass = loadClass(strings[1])) : secondEventClass, this);
        context.unbind(thirdEventClass == null ? (thirdEventClass = loadClass(strings[0])) : thirdEventClass, this);
        super.unbindEvents();
    }

    private void expireAccounts() {
        try {
            // Any failure, including in the account list request, is logged and ends the whole
            // scan.
            Account[] accounts = new AccountListRequest(context).execute().getAccounts();
            long maxAge = maxPasswordAge;
            // Example: with a 7-day notice and a 90-day max age, a password set 84 days ago
            // expires in 6 days, which is inside the window, so a notice is sent. A password set
            // 80 days ago expires in 10 days and is skipped. Passwords that have already expired
            // also qualify.
            long expirationThreshold = System.currentTimeMillis() + (expirationNotificationDays * 24L * 60L * 60L * 1000L);
            for (int i = 0; i < accounts.length; i++) {
                Account account = accounts[i];
                Date passwordDate = account.getPasswordDate();
                // Accounts without a password date have no known age and are skipped.
                if (passwordDate != null) {
                    if (expirationThreshold >= (passwordDate.getTime() + maxAge)) {
                        notifyExpiringAccount(account);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[3], ex);
        }
    }

    private void notifyExpiringAccount(Account account) {
        // The option flag set after a successful send stops later daily scans from mailing the
        // same account again; nothing in this class clears it.
        if (account.getOptions().get(strings[5]) != null) {
            return; // already notified
        }
        // Accounts without a usable address are logged, skipped and left unflagged, so a later
        // scan tries them again.
        if (!StringTools.isValidString(account.getEmailAddress())) {
            logger.log(Level.INFO, strings[9]);
            return;
        }
        try {
            String subject = new PropertyRequest(context, strings[8]).send().getProperty(subjectKey);
            String template = new PropertyRequest(context, strings[6]).send().getProperty(bodyKey);
            // replaceAll treats the placeholders as regular expressions, and the login and date as
            // replacement strings in which backslash and dollar have special meaning.
            String body = template.replaceAll(loginPlaceholder, account.getLogin()).replaceAll(datePlaceholder, new SimpleDateFormat(dateFormat).format(account.getPasswordDate()));
            // The flag is set only if send returns without throwing, so a failed send is retried
            // on the next scan.
            new EmailRequestEvent(context, "", account.getEmailAddress(), subject, body).send();
            account.getOptions().put(strings[5], Boolean.TRUE);
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[7], ex);
        }
    }

    private void checkMinLength(char[] password) throws ServiceErrorEvent {
        // Length counts UTF-16 chars, so a supplementary character counts as two.
        if (minPasswordLength != null && password.length < minPasswordLength.intValue()) {
            throw new ServiceErrorEvent(null);
        }
    }

    private void checkUppercase(char[] password) throws ServiceErrorEvent {
        if (!uppercaseRequired) {
            return;
        }
        for (int i = 0; i < password.length; i++) {
            // One uppercase character anywhere satisfies the rule; an empty password fails
            // whenever the rule is on.
            if (Character.isUpperCase(password[i])) {
                return;
            }
        }
        throw new ServiceErrorEvent(null);
    }

    private void checkLowercase(char[] password) throws ServiceErrorEvent {
        if (!lowercaseRequired) {
            return;
        }
        for (int i = 0; i < password.length; i++) {
            if (Character.isLowerCase(password[i])) {
                return;
            }
        }
        throw new ServiceErrorEvent(null);
    }

    private void checkDigit(char[] password) throws ServiceErrorEvent {
        if (!numericRequired) {
            return;
        }
        for (int i = 0; i < password.length; i++) {
            if (Character.isDigit(password[i])) {
                return;
            }
        }
        throw new ServiceErrorEvent(null);
    }

    private void checkNonAlphaNumeric(char[] password) throws ServiceErrorEvent {
        if (!nonAlphaNumericRequired) {
            return;
        }
        for (int i = 0; i < password.length; i++) {
            // Any character that is neither a letter nor a digit counts, including spaces and
            // punctuation.
            if (!Character.isLetterOrDigit(password[i])) {
                return;
            }
        }
        throw new ServiceErrorEvent(null);
    }

    private void checkHistory(char[] password, Account account) throws PasswordHistoryViolation {
        // Account.isUsedPassword decides reuse, given the configured history length.
        if (historyLength != null && account.isUsedPassword(password, historyLength)) {
            throw new PasswordHistoryViolation(null);
        }
    }

    private void checkMaxAge(char[] password, Account account) throws ServiceDeniedEvent {
        if (maxPasswordAge == null) {
            return;
        }
        // Age is enforced only when the presented password matches the account, so a non-matching
        // password never yields an expiry result here.
        if (account.accepts(password)) {
            // Example: with a 30-day max age and a password set 31 days ago, the sum falls before
            // now and the login is marked expired. A null date never expires.
            if (account.getPasswordDate() != null && account.getPasswordDate().getTime() + maxPasswordAge < System.currentTimeMillis()) {
                throw new ServiceDeniedEvent(null);
            }
        }
    }

    /**
     * Runs the account scan on the calling thread.
     */
    static void triggerExpiry(PasswordPolicy passwordPolicy) {
        passwordPolicy.expireAccounts();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked error that keeps the original as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes a string constant of this class
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        // Only single-character input is pre-masked; longer input goes to decode as is.
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index modulo 5, so the pattern repeats every five characters;
            // interning shares equal results.
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
