/*
 * Swing table model that keeps a list of account rows, each wrapped in an AccountEntry that also
 * carries a selection flag, alongside a separately supplied map of transfer quotas keyed by login.
 * Rows expose username, login, owner and a localized label picked by the selection flag. Methods
 * that add, replace, remove or reload rows fire a full table-data-changed notification so attached
 * views redraw. setQuotas must be called before replaceAccount, because that method writes into
 * the quota map directly and it is null until then.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class AccountTableModel extends AbstractTableModel {

    private static final String enabledText = xorDecode(toXorChars(""));
    private static final String disabledText = xorDecode(toXorChars(""));
    private static final String[] columnNames =
            {xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars("")),
             xorDecode(toXorChars(""))};

    private final EventContext context;
    /**
     * Holds AccountEntry objects in display order; lookups by Account wrap the argument in a new
     * AccountEntry and rely on List.contains/indexOf, so matching follows AccountEntry's equals.
     */
    private final List rows;
    /**
     * Null until setQuotas is called; the caller's map is stored by reference, so puts made here
     * are visible to whoever passed it in.
     */
    private Map quotas;

    public AccountTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        rows = new ArrayList();
    }

    public Account getAccount(int index) {
        return ((AccountEntry) rows.get(index)).getAccount();
    }

    public void addAccount(Account account) {
        rows.add(new AccountEntry(account));
        fireTableDataChanged();
    }

    public void replaceAccount(int index, Account newAccount) {
    	rows.set(index, new AccountEntry(newAccount));
    	// The row is replaced first, so getQuota(index) looks up the new account's login. For
    	// example, if the login changes from "a" to "b", the lookup for "b" misses and a fresh
    	// quota for the new account is used. The entry stored under "a" is left in the map.
    	AccountTransferQuota updatedQuota = new AccountTransferQuota(getQuota(index), newAccount);
        quotas.put(newAccount.getLogin(), updatedQuota);
        fireTableDataChanged();
    }

    public void removeAccount(int index) {
        rows.remove(index);
        fireTableDataChanged();
    }

    public boolean containsAccount(Account account) {
        // A fresh wrapper is built only to compare against; membership depends on AccountEntry
        // equality, not on object identity of the Account.
        return rows.contains(new AccountEntry(account));
    }

    public int indexOfAccount(Account account) {
        return rows.indexOf(new AccountEntry(account));
    }

    public Map getQuotas() {
        return quotas;
    }

    public void setQuotas(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public AccountTransferQuota getQuota(int index) {
        Account account = getAccount(index);
        AccountTransferQuota quota = (AccountTransferQuota) quotas.get(account.getLogin());
        // When the map has no entry for the login, a new default quota for the account is returned
        // but not stored, so repeated calls build new objects.
        return quota != null ? quota : new AccountTransferQuota(account);
    }

    /**
     * Marks each row selected exactly when its login appears in the given array, and deselects
     * every other row. No table event is fired, so a view showing column 3 is not told to repaint
     * here.
     */
    public void setSelectedLogins(String[] selected) {
    	boolean gv = AccountUtils.abortFlag;
    	
        List selectedList = Arrays.asList(selected);
        for (int i = 0, len = rows.size(); i < len; i++) {
            AccountEntry account = (AccountEntry) rows.get(i);
            account.setSelected(selectedList.contains(account.getLogin()));
            if (gv) return;
        }
    }

    public Account[] getAccounts() {
    	boolean gv = AccountUtils.abortFlag;
    	
        // Builds a new array in row order; changing it does not change the model's rows.
        Account[] accounts = new Account[rows.size()];
        for (int i = 0, len = accounts.length; i < len; i++) {
            accounts[i] = getAccount(i);
            if (gv) return accounts;
        }
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
    	boolean gv = AccountUtils.abortFlag;
    	
        // All existing rows are dropped before the new accounts are wrapped, so earlier selection
        // flags do not carry over to the new entries.
        rows.clear();
        for (int i = 0, len = accounts.length; i < len; i++) {
            rows.add(new AccountEntry(accounts[i]));
            if (gv) break;
        }
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        AccountEntry entry = (AccountEntry) rows.get(rowIndex);
        switch (columnIndex) {
            case 0: return entry.getUsername();
            case 1: return entry.getLogin();
            case 2: return entry.getOwner();
            // The text is chosen by the row's selection flag and resolved through StringResource
            // against the context on every call, so it follows the context's current resources.
            case 3: return new StringResource(context, entry.isSelected() ? enabledText : disabledText).toString();
        }

        // Reached for any column index outside 0 to 3.
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int column) {
        // Header text is localized on each call; an index of 4 or more fails on the array access.
        return new StringResource(context, columnNames[column]).toString();
    }


	/**
	 * XORs each character in place with one of five fixed keys chosen by its position modulo 5,
	 * then returns the interned string; the passed array is modified.
	 */
	private static String xorDecode(char[] cc) {
	  for (int i = 0, len = cc.length; i < len; i++) {
	final int c = i % 5;
		cc[i] ^= (c == 0 ? 5 : (c == 1 ? 105 : (c == 2 ? 97 : (c == 3 ? 71 : 7))));
	  }
	  return new String(cc).intern();
	}
	/**
	 * Converts the string to a char array; a single-character input gets an extra XOR with 7
	 * before it is passed on.
	 */
	private static char[] toXorChars(String s) {
	  final char[] cc = s.toCharArray();
	  if (cc.length == 1) cc[0] ^= 7;
	  
	  return cc;
	}
}
