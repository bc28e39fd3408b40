/*
 * Swing table model for a list of accounts, each kept wrapped in an AccountRow, with a separate
 * map of transfer quotas keyed by account login. The rows supply four columns (name, login, home
 * directory and a localized enabled/disabled text), and column headers are resource keys resolved
 * per call. The mutating methods fire a full table-data-changed event so views reload. setQuotas
 * must be called before replaceAccount or getQuotaAt, because both read the quota map and it
 * starts out null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

//-----------------------------------------------------------------------------
final class AccountTableModel extends AbstractTableModel
{
	//---------------------------------------------------------------------------
	private static final String enabledText;
	/**
	 * disabledText and enabledText are resource keys for the status column, not display text;
	 * getValueAt resolves them through StringResource on each call.
	 */
	private static final String disabledText;
	/**
	 * One header key per column; its length fixes getColumnCount, and its order must match the
	 * cases in getValueAt.
	 */
	private static final String[] columnNames;

	static
	{
		disabledText = decodeString(decodeChars(""));

		enabledText = decodeString(decodeChars(""));

		columnNames = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),};

	}

	//---------------------------------------------------------------------------
	private final EventContext context;
	/**
	 * Holds AccountRow objects, never bare Account objects; every read casts back to AccountRow.
	 */
	private final List accounts;
	/**
	 * Login to AccountTransferQuota; it stays null until setQuotas supplies a map.
	 */
	private Map quotas;

	//---------------------------------------------------------------------------
	public AccountTableModel(EventContext context)
	{
		// The context is required because every header and status string is resolved through it.
		Assert.notNull(context);
		this.context = context;

		accounts = new ArrayList();
	}

	//---------------------------------------------------------------------------
	public Account[] getAccounts()
	{
		// Unwraps each row through getAccountAt into a new array sized to the current row count.
		Account[] accounts = new Account[this.accounts.size()];
		for (int i = 0; i < accounts.length; i++)
		{
			accounts[i] = getAccountAt(i);

			if (RenameWorkflow.enabled) break;
		}

		return accounts;
	}

	//---------------------------------------------------------------------------
	public void setAccounts(Account[] accounts)
	{
		// The old rows are dropped before the new ones are wrapped, and a single change event is
		// fired after the loop.
		this.accounts.clear();
		for (int i = 0; i < accounts.length; i++)
		{
			this.accounts.add(new AccountRow(accounts[i]));

			if (RenameWorkflow.enabled) break;
		}

		fireTableDataChanged();
	}

	//---------------------------------------------------------------------------
	public Account getAccountAt(int row)
	{
		return ((AccountRow) accounts.get(row)).getAccount();
	}

	//---------------------------------------------------------------------------
	public void addAccount(Account account)
	{
		accounts.add(new AccountRow(account));
		fireTableDataChanged();
	}

	//---------------------------------------------------------------------------
	public void replaceAccount(int row, Account account)
	{
		// The row is replaced before getQuotaAt runs, so the quota lookup uses the new account's
		// login. If no quota is stored under that login, a default built from the new account is
		// used as the base.
		accounts.set(row, new AccountRow(account));
		AccountTransferQuota quota = new AccountTransferQuota(getQuotaAt(row), account);
		// The merged quota is stored under the new account's login.
		quotas.put(account.getLogin(), quota);
		fireTableDataChanged();
	}

	//---------------------------------------------------------------------------
	public void removeAccount(int row)
	{
		accounts.remove(row);
		fireTableDataChanged();
	}

	//---------------------------------------------------------------------------
	public boolean containsAccount(Account account)
	{
		// Wraps the account in a fresh AccountRow, so the result depends on how AccountRow defines
		// equality; the same holds for indexOfAccount, which returns -1 when there is no match.
		return accounts.contains(new AccountRow(account));
	}

	//---------------------------------------------------------------------------
	public int indexOfAccount(Account account)
	{
		return accounts.indexOf(new AccountRow(account));
	}

	//---------------------------------------------------------------------------
	public Map getQuotas()
	{
		return quotas;
	}

	//---------------------------------------------------------------------------
	public void setQuotas(Map quotas)
	{
		// A null map is rejected here, which keeps later map reads from failing on a missing map.
		Assert.notNull(quotas);

		this.quotas = quotas;
	}

	//---------------------------------------------------------------------------
	public AccountTransferQuota getQuotaAt(int row)
	{
		Account account = getAccountAt(row);
		AccountTransferQuota quota = (AccountTransferQuota) quotas.get(account.getLogin());

		// A missing entry yields a default quota for the account, and that default is not stored
		// in the map.
		return quota != null ? quota : new AccountTransferQuota(account);
	}

	//---------------------------------------------------------------------------
	public void selectLogins(String[] logins)
	{
		// Arrays.asList gives a list view of the array, so each contains call is a linear scan of
		// the logins; a null array fails at this point.
		List list = Arrays.asList(logins);
		for (int i = 0, count = accounts.size(); i < count; i++)
		{
			AccountRow row = (AccountRow) accounts.get(i);
			// A row whose login appears in logins is enabled and every other row is disabled, so
			// an empty array disables all rows.
			row.setEnabled(list.contains(row.getLogin()));

			if (RenameWorkflow.enabled) break;
		}
	}

	//---------------------------------------------------------------------------
	public int getColumnCount()
	{
		return columnNames.length;
	}

	//---------------------------------------------------------------------------
	public int getRowCount()
	{
		return accounts.size();
	}

	//---------------------------------------------------------------------------
	public Object getValueAt(int row, int column)
	{
		AccountRow accountRow = ((AccountRow) accounts.get(row));
		// Columns 0 to 3 map to name, login, home directory and status, in the order of
		// columnNames.
		switch (column)
		{
			case 0:
				return accountRow.getName();
			case 1:
				return accountRow.getLogin();
			case 2:
				return accountRow.getHomeDirectory();
			case 3:
				return (new StringResource(context, accountRow.isEnabled() ? enabledText : disabledText).toString());
		}

		// Any column outside 0 to 3 ends up here.
		throw new IndexOutOfBoundsException();
	}

	//---------------------------------------------------------------------------
	public String getColumnName(int column)
	{
		// An out-of-range column index throws ArrayIndexOutOfBoundsException from the array
		// access.
		return (new StringResource(context, columnNames[column])).toString();
	}

	// Decodes an embedded string constant.
	private static char[] decodeChars(String in)
	{
		final char[] chars = in.toCharArray();

		if (chars.length == 1)
		{
			// A single-character input is XORed once here and again in decodeString.
			chars[0] = (char) (chars[0] ^ '$');
		}

		return chars;
	}

	private static String decodeString(final char[] _chars)
	{
		for (int i = 0, len = _chars.length; i < len; ++i)
		{
			// The XOR key cycles through five values by position modulo 5.
			_chars[i] = (char) (_chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 36 : 24 : 73 : 32 : 16));
		}

		return (new String(_chars)).intern();
	}

}
