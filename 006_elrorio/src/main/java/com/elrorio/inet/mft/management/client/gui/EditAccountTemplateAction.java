/*
 * Edits the account template in the selected row of a sorted table. It gathers the service's
 * account logins, groups, certificate and public-key aliases and resource descriptors, and shows
 * them with the template in a Target panel inside a dialog. On confirm it saves through a
 * CreateAccountTask, stores the template in the table model and dispatches an
 * AccountTemplatesEvent carrying every template. A failed save fires an ErrorEvent and reopens the
 * dialog, and cancel leaves everything unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.CreateAccountTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountTemplateAction extends ContextAction {

    private final JTable table;
    private final AccountTemplateTableModel accountStore;
    private final String serviceName;

    public EditAccountTemplateAction(EventContext context, String serviceName, JTable table, AccountTemplateTableModel accountStore) {
        // labels[1] becomes the action title and labels[0] its description.
        super(context, labels[1], labels[0]);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(accountStore);
        this.accountStore = accountStore;

        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The table model must be a TableSorter. modelIndex maps the visible row to the underlying
        // row, so after sorting view row 0 may be model row 5, and accountStore is always indexed
        // by the model row.
        TableSorter sorter = (TableSorter) table.getModel();
        int modelIndex = sorter.modelIndex(selectedRow);
        try {
            AccountTemplate template = accountStore.getTemplate(modelIndex);

            String[] accountLogins = AccountUtils.getAccountLogins(serviceName, context);
            Group[] groups = AccountUtils.getGroups(serviceName, context);
            AccountSources sources = AccountSources.load(context);
            // Dispatches a ResourcesEvent for this service and reads the descriptors its handlers
            // supplied.
            ResourceDescriptor[] resources = new ResourcesEvent(context, serviceName).dispatch().getDescriptors();

            Target panel = new Target(context, accountLogins, groups, collectAliases(sources), resources, template);
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, labels[3]).toString(), panel, context);

            // showDialog returns true on cancel, so the body runs for each confirm until a save
            // succeeds.
            while (!showDialog(dialog)) {
                AccountTemplate newTemplate = panel.getAccountTemplate();
                try {
                    // The template is saved first, then the local model is updated, then listeners
                    // are notified. If saveTemplate throws, the model and listeners stay
                    // untouched.
                    saveTemplate(newTemplate);
                    accountStore.setTemplate(modelIndex, newTemplate);
                    // Listeners receive the full template list after the update, not only the
                    // edited one.
                    new AccountTemplatesEvent(context, serviceName, accountStore.getTemplates()).dispatch();
                    return;
                } catch (Throwable t) {
                    new ErrorEvent(context, t, true).fire();
                }
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private void saveTemplate(AccountTemplate template) throws TaskPerformer.ExecutionException {
        // labels[2] is the resource key of the progress message shown while the task runs.
        String message = new StringResource(context, labels[2]).toString();
        AbstractTask task = new CreateAccountTask(context, serviceName, template);

        // The task runs through TaskPerformer, and a failure surfaces as the declared
        // ExecutionException, which the retry loop catches.
        new TaskPerformer(message, true, new AbstractTask[]{task}).start();
    }

    /**
     * Returns true when the dialog was canceled, after disposing it.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private String[] collectAliases(AccountSources sources) {
        // Certificate aliases come first, then public-key aliases; a List keeps duplicates, and
        // empty maps give an empty array.
        List aliases = new ArrayList(Arrays.asList(sources.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(sources.getPublicKeyMap().getAliases()));

        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    /**
     * Index 0 is the description, 1 the title, 2 the save message key and 3 the dialog title key.
     */
    private static final String[] labels;
    static
    {
        String stringsx[] = new String[4];
        stringsx[0] = decodeString(decodeChars(""));
        stringsx[1] = decodeString(decodeChars(""));
        stringsx[2] = decodeString(decodeChars(""));
        stringsx[3] = decodeString(decodeChars(""));
        labels = stringsx;
    }

    private static char[] decodeChars(String s) {
        char[] bytes = s.toCharArray();
        if(bytes.length==1)
            bytes[0] = (char)(bytes[0] ^ 46);
        return bytes;
    }

    private static String decodeString(char[] bytes) {
        char[] xorBytes = new char[bytes.length];
        // Keys by index mod 5 are 115, 107, 101 and 90, else 46; for example, index 5 gives 0, so
        // key 115.
        for(int i=0, x=bytes.length; i<x; i++) {
            int b = 46;
            switch(i%5) {
                case 0: b = 115; break;
                case 1: b = 107; break;
                case 2: b = 101; break;
                case 3: b = 90; break;
            }
            xorBytes[i] = (char)(bytes[i] ^ b);
        }
        return new String(xorBytes).intern();
    }
}
