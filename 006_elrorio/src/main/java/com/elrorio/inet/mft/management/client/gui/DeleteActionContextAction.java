/*
 * Removes the selected row of an ActionContextTableModel-backed table once the user confirms a
 * dialog. The dialog names the row's action class by its simple class name, rewritten with two
 * regex replacements taken from the labels table. With no selection, or when the user declines,
 * the table is left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteActionContextAction extends ContextAction
{

    private static final String TITLE;
    private static final String DESCRIPTION;
    private static final String CONFIRM_TITLE;
    private static final String CONFIRM_MESSAGE;
    /**
     * The model of this table must be an ActionContextTableModel, because actionPerformed casts it
     * without checking.
     */
    private final JTable table;
    /**
     * Four strings: indexes 1 and 3 are used as regex patterns, and 2 and 0 as their replacements.
     */
    private static final String[] labels;

    public DeleteActionContextAction(EventContext eventcontext, JTable jtable)
    {
        super(eventcontext, TITLE, DESCRIPTION);
        Assert.notNull(jtable);
        table = jtable;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        int i = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, and then the action does nothing.
        if (i == -1)
            return;
        ActionContextTableModel actioncontexttablemodel = (ActionContextTableModel)table.getModel();
        ActionContext actioncontext = actioncontexttablemodel.getContext(i);
        // The row is removed only when Confirmation.show reports a positive answer.
        if (confirmDelete(actioncontext))
            actioncontexttablemodel.removeRow(i);
    }

    private boolean confirmDelete(ActionContext actioncontext)
    {
        String s = getActionName(actioncontext);
        // The title and message are resource keys, and the action name is passed to show as its
        // argument.
        Confirmation confirmation = new Confirmation(context, CONFIRM_TITLE, CONFIRM_MESSAGE);
        return confirmation.show(s);
    }

    private String getActionName(ActionContext actioncontext)
    {
        String s = actioncontext.getActionClass().getName();
        // For "a.b.FooAction", lastIndexOf gives 3 and substring(4) gives "FooAction". For a class
        // without a package the result is -1, so substring(0) keeps the whole name.
        int i = s.lastIndexOf('.');
        String s1 = s.substring(i + 1);
        // replaceAll treats labels[1] and labels[3] as regular expressions. The second replacement
        // works on the output of the first, so swapping the two lines can change the result.
        s1 = s1.replaceAll(labels[1], labels[2]);
        s1 = s1.replaceAll(labels[3], labels[0]);
        return s1;
    }

    static 
    {
        // Filled before being published to labels, so labels is complete once class initialization
        // ends.
        String stringsx[] = new String[4];
        TITLE = decodeString(decodeChars(""));
        CONFIRM_TITLE = decodeString(decodeChars(""));
        CONFIRM_MESSAGE = decodeString(decodeChars(""));
        DESCRIPTION = decodeString(decodeChars(""));
        stringsx[0] = decodeString(decodeChars(""));
        stringsx[1] = decodeString(decodeChars(""));
        stringsx[2] = decodeString(decodeChars(""));
        stringsx[3] = decodeString(decodeChars(""));
        labels = stringsx;
    }

    private static char[] decodeChars(String s) {
        char[] bytes = s.toCharArray();
        if(bytes.length==1)
            bytes[0] = (char)(bytes[0] ^ 74);
        return bytes;
    }

    private static String decodeString(char[] bytes) {
        char[] xorBytes = new char[bytes.length];
        // Keys by index mod 5 are 81, 97, 52 and 110, else 74; for example, index 3 uses 110.
        for(int i=0, x=bytes.length; i<x; i++) {
            int b = 74;
            switch(i%5) {
                case 0: b = 81; break;
                case 1: b = 97; break;
                case 2: b = 52; break;
                case 3: b = 110; break;
            }
            xorBytes[i] = (char)(bytes[i] ^ b);
        }
        return new String(xorBytes).intern();
    }
}
