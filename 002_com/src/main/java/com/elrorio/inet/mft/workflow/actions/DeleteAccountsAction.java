/*
 * Deletes the domain's accounts that are expired, disabled, or either, as selected by two flags.
 * It can also recursively delete the accounts they own. execute fetches the account list once,
 * filters it with DeleteCriterion through Finder and walks the matches, calling delete on each.
 * delete sends an AccountDeleteRequest. When deleteOwnedAccounts is set, it then finds children by
 * owner login in a freshly fetched list and deletes them the same way. No resultMessage is set,
 * and DESCRIPTORS has no log entry.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.datastore.AccountDeleteRequest;
import com.elrorio.inet.mft.datastore.AccountListRequest;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.a.Finder;
import com.elrorio.util.a.Predicate;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Iterator;
import java.util.List;

public class DeleteAccountsAction extends AbstractAction {

  private static final String DESCRIPTION = decode(toChars(""));

  private static final PropertyDescriptor[] DESCRIPTORS = {
      new PropertyDescriptor(decode(toChars("")), false, new BooleanField()),
      new PropertyDescriptor(decode(toChars("")), false, new BooleanField()),
      new PropertyDescriptor(decode(toChars("")), false, new BooleanField())
  };

  /**
   * With both deleteExpired and deleteDisabled false, DeleteCriterion rejects every account and
   * execute deletes nothing.
   */
  private boolean deleteExpired;
  private boolean deleteDisabled;
  private boolean deleteOwnedAccounts;

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public boolean getDeleteExpired() {
    return deleteExpired;
  }

  public void setDeleteExpired(boolean deleteExpired) {
    this.deleteExpired = deleteExpired;
  }

  public boolean getDeleteDisabled() {
    return deleteDisabled;
  }

  public void setDeleteDisabled(boolean deleteDisabled) {
    this.deleteDisabled = deleteDisabled;
  }

  public boolean getDeleteOwnedAccounts() {
    return deleteOwnedAccounts;
  }

  public void setDeleteOwnedAccounts(boolean deleteOwnedAccounts) {
    this.deleteOwnedAccounts = deleteOwnedAccounts;
  }

  @Override
  protected void execute() throws Exception {
    boolean flag = AbstractRemoteAction.controlFlag;
    // domain is inherited from AbstractAction. The list is taken once, so changes made while the
    // loop runs are not reflected in it.
    Account[] accounts = new AccountListRequest(domain).execute().getAccounts();
    // Finder returns a List of the accounts that DeleteCriterion accepts.
    List accountsToDelete = new Finder(new DeleteCriterion()).findAll(accounts);
    int i = 0;
    while (i < accountsToDelete.size()) {
      Account account = (Account) accountsToDelete.get(i);
      delete(account);
      i++;
      if (flag) break;
    }
  }

  private void delete(Account account) {
    boolean flag = AbstractRemoteAction.controlFlag;
    // The parent is deleted before its children are looked up. Each recursion level makes its own
    // list request through getChildren.
    new AccountDeleteRequest(domain, account.getLogin()).execute();
    if (getDeleteOwnedAccounts()) {

      Iterator i = getChildren(account);
      while (i.hasNext()) {
        Account child = (Account) i.next();
        delete(child);
        if (flag) break;
      }
    }
  }

  private Iterator getChildren(final Account account) {
    // A fresh list is requested on every call, so accounts deleted earlier in the run are whatever
    // the datastore now reports.
    Account[] accounts = new AccountListRequest(domain).execute().getAccounts();

    return new Finder(new Predicate() {
      public boolean test(Object object) {
        Account a = (Account) object;
        // An account is a child when its owner equals this account's login. For example, with
        // login "x", an account whose owner is "x" matches, and an account with a null owner never
        // matches.
        return a.getOwner() != null && a.getOwner().equals(account.getLogin());
      }
    }).findAll(accounts).iterator();
  }

  // Masks a single-character constant before it is decoded.
  private static char[] toChars(String s) {
    // Only one-character literals are flipped here with 0x50. decode then applies its index-0 key
    // to that character.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x50;
    }
    return chars;
  }

  // Decodes a masked string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Position modulo 5 picks the key, so position 8 uses the fourth key, 9.
      switch (i % 5) {
        case 0:
          key = 41;
          break;
        case 1:
          key = 91;
          break;
        case 2:
          key = 25;
          break;
        case 3:
          key = 9;
          break;
        default:
          key = 80;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Truth table: both flags accept expired or disabled accounts, only deleteExpired accepts
   * expired ones, only deleteDisabled accepts disabled ones, and neither accepts none.
   */
  private class DeleteCriterion implements Predicate {
    public boolean test(Object object) {
      Account a = (Account) object;
      if (deleteExpired && deleteDisabled) {
        return a.isExpired() || !a.getEnabled();
      }
      if (deleteExpired) {
        return a.isExpired();
      }
      if (deleteDisabled) {
        return !a.getEnabled();
      }
      return false;
    }
  }
}
