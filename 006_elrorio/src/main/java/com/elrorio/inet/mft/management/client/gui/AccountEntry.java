package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/**
 * <i>AccountEntry</i> holds onto an account.
 */
public class AccountEntry {

    /**
     * Account being held.
     */
    private final Account account;
    
    /**
     * Selection flag.
     */
    private boolean selected;

    /**
     * Creates new account entry.
     * 
     * @param account Account to hold
     */
    public AccountEntry(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    /**
     * Account getter.
     * 
     * @return Account
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Returns account username.
     * 
     * @return String
     */
    public String getUsername() {
        return account.getUsername();
    }
    
    /**
     * Returns account login.
     * 
     * @return String
     */
    public String getLogin() {
        return account.getLogin();
    }

    /**
     * Returns account owner.
     * 
     * @return String
     */
    public String getOwner() {
        return account.getOwner();
    }

    /**
     * Selection flag getter.
     * 
     * @return boolean
     */
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * Selection flag setter.
     * 
     * @param selected New selection flag
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    /**
     * Compares this object with specified instance.  Returns <i>true</i>
     * if objects are the same, <i>false</i> otherwise.
     * 
     * @param object Instance to compare
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        
        AccountEntry toCompare = (AccountEntry)object;
        return account.equals(toCompare.account);
    }
    
    /**
     * Returns this object's hash code.
     * 
     * @return int
     */
    public int hashCode() {
        return account.hashCode();
    }
}
