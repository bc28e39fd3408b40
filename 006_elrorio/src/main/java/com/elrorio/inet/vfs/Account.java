/*
 * Holds one account's sign-in data and settings as a mutable bean with a no-argument constructor
 * and a getter and setter for each property. setPassword keeps a newest-first history of earlier
 * passwords and restamps the password date, and accepts and isUsedPassword read the current
 * password and that history. isExpired compares the expiration date with the clock, and equality,
 * hash and text form rest on the login alone.
 */
package com.elrorio.inet.vfs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user account of a domain: its sign-in name (login), display name (username), password with the date it
 * was set and the passwords used before, its virtual directories (resources) and settings. A JavaBean, kept
 * by the account store with java.beans.XMLEncoder (see AccountDelegateEntry).
 */
public class Account {

    static Class accountClass;

    private String username;
    private String login;
    /**
     * Null means no password is set, and then accepts rejects every input.
     */
    private char[] password;
    private Date passwordDate;
    /**
     * Earlier passwords, newest first; setPassword replaces this array with a longer one and never
     * trims it.
     */
    private String[] usedPasswords = new String[0];
    private VirtualFileDescriptor[] resources = new VirtualFileDescriptor[0];
    private Map options = new HashMap();
    private String owner;
    private String groupName;
    /**
     * Null means the account never expires.
     */
    private Date expirationDate;
    private boolean enabled = true;
    private boolean secured;
    private String emailAddress;
    private boolean passwordChangingAllowed;
    private boolean emailFileTransferAllowed;
    private String[] bindedKeys;
    private DomainAdministration administration;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;

    public Account() {
    }

    /**
     * Stamps the password date with the current time; the history starts empty and the arrays are
     * kept as passed, not copied.
     */
    public Account(String username, String login, char[] password, VirtualFileDescriptor[] resources, Date expirationDate) {
        this.username = username;
        this.login = login;
        this.password = password;
        this.passwordDate = new Date();
        this.resources = resources;
        this.expirationDate = expirationDate;
    }

    /**
     * Shallow copy: the arrays, the administration and the quotas are shared with other, while
     * options gets its own HashMap with the same entries, so adding or removing an option on the
     * copy leaves other's map alone.
     */
    public Account(Account other) {
        username = other.username;
        login = other.login;
        password = other.password;
        passwordDate = other.passwordDate;
        usedPasswords = other.usedPasswords;
        resources = other.resources;
        options = new HashMap(other.options);
        owner = other.owner;
        groupName = other.groupName;
        expirationDate = other.expirationDate;
        enabled = other.enabled;
        secured = other.secured;
        emailAddress = other.emailAddress;
        passwordChangingAllowed = other.passwordChangingAllowed;
        emailFileTransferAllowed = other.emailFileTransferAllowed;
        bindedKeys = other.bindedKeys;
        administration = other.administration;
        uploadsQuota = other.uploadsQuota;
        downloadsQuota = other.downloadsQuota;
        transfersQuota = other.transfersQuota;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public char[] getPassword() {
        return password;
    }

    /** Sets a new password; the one before goes to the used passwords, the password date becomes now. */
    public void setPassword(char[] password) {
        // A fresh instance (password null) or the same password again adds nothing to the history,
        // though the date is still reset. Example: history [b] and password a, then setPassword(c)
        // gives history [a, b] and password c.
        if (this.password != null && !Arrays.equals(this.password, password)) {
            List used = new ArrayList(Arrays.asList(usedPasswords));
            used.add(0, new String(this.password));
            // A new array each time, so a caller still holding the array from getUsedPasswords
            // keeps the old history.
            usedPasswords = (String[]) used.toArray(new String[used.size()]);
        }
        this.password = password;
        this.passwordDate = new Date();
    }

    public Date getPasswordDate() {
        return passwordDate;
    }

    public void setPasswordDate(Date passwordDate) {
        this.passwordDate = passwordDate;
    }

    public String[] getUsedPasswords() {
        return usedPasswords;
    }

    public void setUsedPasswords(String[] usedPasswords) {
        this.usedPasswords = usedPasswords;
    }

    /** True when the password is this account's. */
    public boolean accepts(char[] password) {
        // Both lengths and every char must match; a null argument fails.
        return this.password != null && Arrays.equals(this.password, password);
    }

    /** True when the password is the current one or one of the last historyLength passwords (all when null). */
    public boolean isUsedPassword(char[] password, Integer historyLength) {
        // The current password counts as used whatever the history length is.
        if (accepts(password))
            return true;
        // Only the newest n entries are checked, with n capped by the history size, so zero or a
        // negative length checks the current password alone. Example: history [a, b, c] with
        // historyLength 2 checks a and b, so c passes as unused.
        int n = historyLength == null ? usedPasswords.length : Math.min(historyLength.intValue(), usedPasswords.length);
        for (int i = 0; i < n; i++)
            if (usedPasswords[i].equals(new String(password)))
                return true;
        return false;
    }

    public boolean isExpired() {
        // A date equal to the current millisecond does not count as expired, since the comparison
        // is strict.
        return getExpirationDate() != null && getExpirationDate().getTime() < System.currentTimeMillis();
    }

    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources;
    }

    public Map getOptions() {
        return options;
    }

    public void setOptions(Map options) {
        this.options = options;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reads the same field as isEnabled.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean getSecured() {
        return secured;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean getPasswordChangingAllowed() {
        return passwordChangingAllowed;
    }

    public void setPasswordChangingAllowed(boolean passwordChangingAllowed) {
        this.passwordChangingAllowed = passwordChangingAllowed;
    }

    public boolean isPasswordChangingAllowed() {
        return passwordChangingAllowed;
    }

    public boolean isEmailFileTransferAllowed() {
        return emailFileTransferAllowed;
    }

    public void setEmailFileTransferAllowed(boolean emailFileTransferAllowed) {
        this.emailFileTransferAllowed = emailFileTransferAllowed;
    }

    public boolean getEmailFileTransferAllowed() {
        return emailFileTransferAllowed;
    }

    public String[] getBindedKeys() {
        return bindedKeys;
    }

    public void setBindedKeys(String[] bindedKeys) {
        this.bindedKeys = bindedKeys;
    }

    public DomainAdministration getAdministration() {
        return administration;
    }

    public void setAdministration(DomainAdministration administration) {
        this.administration = administration;
    }

    public Quota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Quota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Quota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Quota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Quota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Quota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public boolean equals(Object object) {
        // Only the login decides equality; String.valueOf turns null into the text null, so two
        // accounts without a login are equal.
        return object instanceof Account && String.valueOf(login).equals(String.valueOf(((Account) object).login));
    }

    /**
     * Matches equals, so changing the login of an account held in a HashSet or as a HashMap key
     * leaves it under its old hash.
     */
    public int hashCode() {
        return String.valueOf(login).hashCode();
    }

    public String toString() {
        // Gives the text null when no login is set.
        return String.valueOf(login);
    }

    /**
     * Loads a class by name, rethrowing a ClassNotFoundException as a NoClassDefFoundError with it
     * as the cause.
     */
    static Class class$(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
