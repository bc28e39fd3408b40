/*
 * Edits the account in the selected table row and saves it to the server. actionPerformed maps the
 * view row to a model row and loads the account, its transfer quota and the choices the editor
 * needs: directory logins, groups, certificate and public key aliases, and resources. It shows
 * them in an AccountEditorPanel inside a StandardDialog. Each confirmation sends the built account
 * through an AccountUpdateTask before the model row is replaced. Failures are reported as
 * ErrorEvents.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountAction extends ContextAction {
  private static final String actionName = xorDecode(toKeyChars(""));
  private static final String actionDescription = xorDecode(toKeyChars(""));
  private static final String dialogTitle = xorDecode(toKeyChars(""));
  private final JTable table;
  private final AccountTableModel model;
  private final String domainName;

  public EditAccountAction(EventContext context, String domainName, JTable table,
                           AccountTableModel model) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(model);
    this.model = model;
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public void actionPerformed(ActionEvent event) {
    int index = table.getSelectedRow();
    if (index == -1) {
      return;
    }
    // The table's model is a TableSorter, so the sorted view row is mapped back before indexing
    // AccountTableModel; when sorted, view row 0 may be model row 4.
    int modelIndex = ((TableSorter)table.getModel()).modelIndex(index);
    // Anything thrown outside the inner update try, including from buildAccount, lands in the
    // outer catch, which fires one ErrorEvent and ends the action.
    try {
      Account existingAccount = model.getAccount(modelIndex);
      AccountTransferQuota transferQuota = model.getQuota(modelIndex);
      String[] activeDirectoryAccounts = AccountUtils.getAccountLogins(domainName, context);
      Group[] groups = AccountUtils.getGroups(domainName, context);
      AccountSources sources = AccountSources.load(context);
      ResourceDescriptor[] resources = new ResourcesEvent(context, domainName).dispatch().getDescriptors();
      AccountEditorPanel details = new AccountEditorPanel(context, domainName, existingAccount,
                                                          activeDirectoryAccounts, groups, collectAliases(sources),
                                                          resources, transferQuota);
      StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), details,
                                                 context);
      // runDialog returns true on cancel, so the loop body runs once per confirmation and a cancel
      // leaves the model unchanged.
      while (!runDialog(dialog)) {
        Account updatedAccount = details.buildAccount();
        try {
          new AccountUpdateTask(context, domainName, updatedAccount).execute();
          model.replaceAccount(modelIndex, updatedAccount);
          return;
        } catch (Throwable t) {
          new ErrorEvent(context, t, true).fire();
          // After a failed update the dialog is shown again with the same editor panel so the
          // input can be corrected, unless AccountUtils.abortFlag is set.
          if (AccountUtils.abortFlag) {
            return;
          }
        }
      }
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  private boolean runDialog(StandardDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * Certificate aliases come first, then public key aliases; duplicates are kept, so certificate
   * aliases [a, b] and key aliases [b] give [a, b, b].
   */
  private String[] collectAliases(AccountSources sources) {
    List list = new ArrayList(Arrays.asList(sources.getCertificateMap().getAliases()));
    list.addAll(Arrays.asList(sources.getPublicKeyMap().getAliases()));
    return (String[])(String[]) list.toArray(new String[list.size()]);
  }

  // Decodes an obfuscated string constant.
  private static char[] toKeyChars(String raw) {
    char[] result = raw.toCharArray();

    if (result.length == 1) {
      result[0] ^= 'd' ^ 0x2a;
    }
    return result;
  }

  private static String xorDecode(char[] raw) {
    int n = raw.length;
    for (int i = 0; i < n; ++i) {
      int c;
      switch (i % 5) {
        case 0:  c = 'Y'; break;
        case 1:  c = 'v'; break;
        case 2:  c = 'X'; break;
        case 3:  c = 'G'; break;
        default: c = 'N';
      }
      raw[i] ^= c;
    }
    return new String(raw).intern();
  }

}
