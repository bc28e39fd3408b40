/*
 * Holds the settings an account starts from as a mutable bean: the same resource, owner, group,
 * expiry, flag, email, key, administration and quota properties as Account, plus a name, but no
 * login, password or options. Each property has a plain getter and setter, the boolean flags have
 * both is and get readers, and toString shows the name.
 */
package com.elrorio.inet.vfs;

import java.util.Date;

/**
 * The settings a new account of a domain starts from: its virtual directories and account settings.
 */
public class AccountTemplate {

    private String name;
    /**
     * Starts as an empty array, so a template made with the no-argument constructor lists no
     * directories rather than null.
     */
    private VirtualFileDescriptor[] resources = new VirtualFileDescriptor[0];
    private String owner;
    private String groupName;
    private Date expirationDate;
    /**
     * Templates start enabled, like accounts.
     */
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

    public AccountTemplate() {
    }

    /**
     * Sets only the name and directories; the rest keep their defaults: enabled true, the other
     * flags false and the remaining references null. The array is kept as passed, not copied.
     */
    public AccountTemplate(String name, VirtualFileDescriptor[] resources) {
        this.name = name;
        this.resources = resources;
    }

    /**
     * Shallow copy: the directory and key arrays, the administration and the quota objects are
     * shared with other, so changing an element of one of them through the copy also changes it in
     * other, while assigning a new array or object through a setter does not.
     */
    public AccountTemplate(AccountTemplate other) {
        name = other.name;
        resources = other.resources;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = resources;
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

    /**
     * Reads the same field as isSecured.
     */
    public boolean getSecured() {
        return secured;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * Reads the same field as isPasswordChangingAllowed.
     */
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

    /**
     * Reads the same field as isEmailFileTransferAllowed.
     */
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

    public String toString() {
        // Shows the name, or the text null when none is set.
        return String.valueOf(name);
    }
}
