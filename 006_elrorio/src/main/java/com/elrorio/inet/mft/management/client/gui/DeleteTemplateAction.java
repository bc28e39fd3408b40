/*
 * Deletes the account template selected in a sortable table. actionPerformed turns the selected
 * view row into a model index through the TableSorter and asks the user to confirm, using the
 * template's name. It then runs a DeleteAccountTemplateTask through TaskPerformer, removes the row
 * from the model and dispatches an AccountTemplatesEvent carrying the remaining templates. Any
 * Throwable from the task or from these later steps is fired as an ErrorEvent instead of
 * propagating to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteTemplateAction extends ContextAction
{

    private final JTable table;
    private final AccountTemplateTableModel model;
    private final String sourceName;
    /**
     * Used by index: entries 2 and 1 go to the ContextAction constructor, 0 names the delete task,
     * and 3 and 4 configure the confirmation dialog.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };


    public DeleteTemplateAction(EventContext context, String sourceName, JTable table, AccountTemplateTableModel model)
    {
        super(context, strings[2], strings[1]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.model = model;
        Assert.notNull(sourceName);
        this.sourceName = sourceName;
    }


    public void actionPerformed(ActionEvent e)
    {
        final int selectedRow = table.getSelectedRow();

        // getSelectedRow returns -1 when no row is selected, so the action does nothing in that
        // case.
        if (selectedRow == -1) {
            return;
        }

        // The table's model must be a TableSorter, otherwise this cast throws ClassCastException.
        // The view row has to be translated because sorting reorders rows, so view row 0 may be
        // model row 3.
        final int modelIndex = ((TableSorter) table.getModel()).modelIndex(selectedRow);
        final AccountTemplate template = model.getTemplate(modelIndex);

        if (!confirmDelete(template)) {
            return;
        }

        // The row is removed from the local model only after the task returns without throwing, so
        // a failed delete leaves the table and listeners unchanged.
        try {
            runDeleteTask(template);
            model.removeTemplate(modelIndex);

            new AccountTemplatesEvent(context, sourceName, model.getTemplates()).dispatch();
        } catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }

    /**
     * The declared ExecutionException is caught by actionPerformed, together with every other
     * Throwable.
     */
    private void runDeleteTask(AccountTemplate template) throws TaskPerformer.ExecutionException
    {
        (new TaskPerformer(new StringResource(context, strings[0]).toString(), true, new AbstractTask[]{
            new DeleteAccountTemplateTask(context, sourceName, template.getName())
        })).start();
    }

    /**
     * A false answer aborts the delete before any task is created.
     */
    private boolean confirmDelete(final AccountTemplate template)
    {
        return new Confirmation(context, strings[3], strings[4]).show(template.getName());
    }

    /**
     * A one-character input gets an extra XOR with 64 before decodeString applies its per-position
     * key.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 64;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buf = chars;
        for(int i = 0; (length = length)>i; i++) {
            switch(i%5) {
                case 0: buf[i] ^= 20;
                    break;
                case 1: buf[i] ^= 126;
                    break;
                case 2: buf[i] ^= 126;
                    break;
                case 3: buf[i] ^= 3;
                    break;
                case 4: buf[i] ^= 64;
                    break;
            }
        }
        return new String(buf).intern();
    }
}
