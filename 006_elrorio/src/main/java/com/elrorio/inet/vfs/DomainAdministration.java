/*
 * Holds an account's administration limits as a mutable bean: a directory, an optional count and
 * four flags, each with a plain getter and setter and no checks between them. A new instance
 * allows nothing: the flags start false and the directory and count start null.
 */
package com.elrorio.inet.vfs;

/**
 * What an account may administer in its domain from the web client: the accounts it owns (how many, under
 * which directory), whether it may manage others', assign groups, map resources and share its quotas.
 */
public class DomainAdministration {

    private String restrictDir;

    /**
     * An Integer rather than an int, so it can be left null; this class checks no range, so a
     * negative count is left to whoever reads it.
     */
    private Integer maxOwnedCount;

    private boolean manageNonOwned;

    private boolean allowGroupAssignment;

    private boolean allowResourceMapping;

    private boolean shareQuotas;

    public DomainAdministration() {
    }

    /**
     * Copies every field; the directory and count are immutable String and Integer values, so the
     * copy shares nothing that can change.
     */
    public DomainAdministration(DomainAdministration other) {
        restrictDir = other.restrictDir;
        maxOwnedCount = other.maxOwnedCount;
        manageNonOwned = other.manageNonOwned;
        allowGroupAssignment = other.allowGroupAssignment;
        allowResourceMapping = other.allowResourceMapping;
        shareQuotas = other.shareQuotas;
    }

    public String getRestrictDir() {
        return restrictDir;
    }

    public void setRestrictDir(String restrictDir) {
        this.restrictDir = restrictDir;
    }

    public Integer getMaxOwnedCount() {
        return maxOwnedCount;
    }

    public void setMaxOwnedCount(Integer maxOwnedCount) {
        this.maxOwnedCount = maxOwnedCount;
    }

    public boolean isManageNonOwned() {
        return manageNonOwned;
    }

    public void setManageNonOwned(boolean manageNonOwned) {
        this.manageNonOwned = manageNonOwned;
    }

    public boolean isAllowGroupAssignment() {
        return allowGroupAssignment;
    }

    public void setAllowGroupAssignment(boolean allowGroupAssignment) {
        this.allowGroupAssignment = allowGroupAssignment;
    }

    public boolean isAllowResourceMapping() {
        return allowResourceMapping;
    }

    public void setAllowResourceMapping(boolean allowResourceMapping) {
        this.allowResourceMapping = allowResourceMapping;
    }

    public boolean isShareQuotas() {
        return shareQuotas;
    }

    public void setShareQuotas(boolean shareQuotas) {
        this.shareQuotas = shareQuotas;
    }
}
