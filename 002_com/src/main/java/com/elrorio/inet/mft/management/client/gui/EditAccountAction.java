/*
 * Edits the account in a table's selected row. actionPerformed loads what the edit panel needs
 * (account, quota, groups, keystore aliases and domain resources) and shows it in a
 * StandardDialog. On confirm it saves the rebuilt account through AccountGroupUpdater, then
 * replaces it in the AccountTableModel. The table's model is a TableSorter, so view rows are
 * mapped to model indexes first. Failures are reported as ErrorEvents rather than thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountAction extends ContextAction
{
  private final JTable table;
  private final AccountTableModel accountModel;
  private final String domainName;
  private static final String nameKey = decode(toChars(""));
  private static final String descriptionKey = decode(toChars(""));
  private static final String dialogTitleKey = decode(toChars(""));

  public EditAccountAction(
    EventContext context,
    String domainName,
    JTable table,
    AccountTableModel accountModel)
  {
    super(context, nameKey, descriptionKey);

    Assert.notNull(table);
    this.table = table;

    Assert.notNull(accountModel);
    this.accountModel = accountModel;

    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public void actionPerformed(ActionEvent ev)
  {
    int row = table.getSelectedRow();
    if (row == -1) return;

    // Converts the sorted view row to the accountModel index; using row directly would pick the
    // wrong account once the table is sorted.
    int index = ((TableSorter)table.getModel()).modelIndex(row);

    // Any failure while loading data or building the dialog reaches the outer handler and is fired
    // as an error event.
    try
    {
      Account account = accountModel.getAccountAt(index);
      AccountTransferQuota quota = accountModel.getQuotaAt(index);
      String[] groupNames = AccountUtils.getGroupNames(domainName, context);
      Group[] groups = AccountUtils.getGroups(domainName, context);
      KeyStoreSettings settings = KeyStoreSettings.getInstance(context);
      ResourceLister lister = new ResourceLister(context, domainName);
      ResourceDescriptor[] resources = lister.execute().getResources();
      String[] aliases = collectAliases(settings);

      AccountEditPanel panel = new AccountEditPanel(
        context,
        domainName,
        account,
        groupNames,
        groups,
        aliases,
        resources,
        quota);

      StandardDialog dialog = new StandardDialog(
        null,
        new StringResource(context, dialogTitleKey).toString(),
        panel,
        context);

      // Loops until the user cancels or a save succeeds; showDialog returns true on cancel.
      while (!showDialog(dialog))
      {
        account = panel.buildAccount();

        try
        {
          // The model is updated only after the updater returns, so a failed save leaves the row
          // unchanged.
          new AccountGroupUpdater(context, domainName, account).execute();
          accountModel.replaceAccount(index, account);

          return;
        }
        catch (Throwable t)
        {
          new ErrorEvent(context, t, true).fire();
          // With singlePass set, a failed save ends the action; otherwise the same dialog is shown
          // again.
          if (AccountUtils.singlePass) return;
        }
      }
    }
    catch (Throwable t) { new ErrorEvent(context, t, true).fire(); }
  }

  private boolean showDialog(StandardDialog dialog)
  {
    dialog.setVisible(true);
    dialog.dispose();

    return dialog.isCanceled();
  }

  /**
   * Merges certificate aliases and public key aliases, certificates first, keeping any duplicates.
   * The ArrayList copy is needed because Arrays.asList is fixed-size, and addAll on it would throw
   * UnsupportedOperationException.
   */
  private String[] collectAliases(KeyStoreSettings settings)
  {
    List list = new ArrayList(Arrays.asList(settings.getCertificateMap().getAliases()));
    list.addAll(Arrays.asList(settings.getPublicKeyMap().getAliases()));
    return (String[])list.toArray(new String[list.size()]);
  }

  // Decodes an obfuscated string constant.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x5b;
    return chars;
  }

  /**
   * XORs each character with a mask cycling over five values by index and returns the interned
   * string.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 41; break;
        case 1: mask = 13; break;
        case 2: mask = 90; break;
        case 3: mask = 86; break;
        default: mask = 91; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

}
