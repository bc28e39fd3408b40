/*
 * Edits the selected account template of a manager and saves it back. actionPerformed maps the
 * selected row to a model index, loads the users, groups, key-store aliases and resources the
 * editor needs, and shows an AccountTemplateEditor in a StandardDialog. Each confirmed dialog runs
 * saveTemplate as an UpdateAccountTemplateTask. On success the template store is updated and an
 * AccountTemplatesEvent announces the full template list; on failure the error is reported and the
 * dialog is shown again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.UpdateAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountTemplateAction extends ContextAction {

    private final JTable table;
    private final AccountTemplateTableModel templateStore;
    private final String managerName;

    public EditAccountTemplateAction(EventContext context, String managerName, JTable table, AccountTemplateTableModel templateStore) {
        super(context, strings[0], strings[1]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(templateStore);
        this.templateStore = templateStore;
        Assert.notNull(managerName);
        this.managerName = managerName;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The table model must be a TableSorter. Its modelIndex turns the sorted view row into the
        // index templateStore uses, so a re-sorted table still edits the right template.
        row = ((TableSorter) table.getModel()).modelIndex(row);
        // Any failure while loading the editor's data is reported through an ErrorEvent, and no
        // dialog is shown.
        try {
            AccountTemplate template = templateStore.getTemplate(row);
            String[] users = RenameWorkflow.loadUsers(managerName, context);
            Group[] groups = RenameWorkflow.loadGroups(managerName, context);
            KeyStoreSettings settings = KeyStoreSettings.load(context);
            ResourceDescriptor[] resources = new ResourceLister(context, managerName).execute().getResources();

            AccountTemplateEditor editor = new AccountTemplateEditor(context, users, groups, collectAliases(settings), resources, template);
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[3]).toString(), editor, context);
            // showDialog returns true on cancel, so the loop runs once per confirmed dialog and
            // stops either on cancel or on the break after a successful save. The same editor is
            // reused, so after a failed save the user sees their edits again.
            while (!showDialog(dialog)) {
                AccountTemplate updatedTemplate = editor.toTemplate();
                try {
                    // Saving comes before setTemplate, so a save that throws leaves the local
                    // store unchanged and fires no templates event.
                    saveTemplate(updatedTemplate);
                    templateStore.setTemplate(row, updatedTemplate);

                    AccountTemplatesEvent event = new AccountTemplatesEvent(context, managerName, templateStore.getTemplates());
                    event.fire();

                    break;
                } catch (Throwable err) {
                    new ErrorEvent(context, err, true).fire();
                }
            }
        } catch (Throwable err) {
            new ErrorEvent(context, err, true).fire();
        }
    }

    private void saveTemplate(AccountTemplate template) throws TaskPerformer.ExecutionException {
        String msg = new StringResource(context, strings[2]).toString();
        AbstractTask updateTemplateTask = new UpdateAccountTemplateTask(context, managerName, template);
        new TaskPerformer(msg, true, new AbstractTask[] { updateTemplateTask }).start();
    }

    /**
     * Closes and disposes the dialog after it returns and reports whether it was cancelled; the
     * loop above may show the same dialog again.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private String[] collectAliases(KeyStoreSettings settings) {
        // Certificate aliases come first, followed by public-key aliases, and duplicates between
        // the two maps are kept. For example, aliases {a, b} and {b} give the editor a, b, b.
        List certAliases = new ArrayList(Arrays.asList(settings.getCertificateMap().getAliases()));
        certAliases.addAll(Arrays.asList(settings.getPublicKeyMap().getAliases()));
        return (String[]) certAliases.toArray(new String[certAliases.size()]);
    }

    private static final String[] strings;

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String x) {
      char[] s = x.toCharArray();
      if (s.length == 1) {
        s[0] ^= 0x19;
      }
      return s;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String xorToString(char[] s) {
      int[] xor = {14, 107, 106, 116, 25};
      for (int i = 0; i < s.length; i++) {
        // The key index wraps with i % 5, so index 6 uses the key value at position 1.
        s[i] ^= xor[i % xor.length];
      }
      return new String(s).intern();
    }

    static {
      strings = new String[] {xorToString(toXorChars("")),
              xorToString(toXorChars("")),
              xorToString(toXorChars("")),
              xorToString(toXorChars(""))};
    }
}
