/*
 * Removes the selected row of a table backed by StringListTableModel after asking the user to
 * confirm. The row leaves the model before the confirmation appears, so the table already shows it
 * gone. If the user declines, the row is reinserted at its original index.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveRowAction extends ContextAction {

    private final JTable table;

    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    public RemoveRowAction(EventContext context, JTable table) {
        super(context, strings[3], strings[2]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // With no selection the table is left unchanged.
        if (row == -1) return;

        StringListTableModel model = (StringListTableModel) table.getModel();
        String removed = model.removeRow(row);
        // A false answer puts the value back at the same index, leaving the order as it was.
        if (!confirmRemoval(removed)) {
            model.insertRow(row, removed);
        }
    }

    private boolean confirmRemoval(String value) {
        return new Confirmation(context, strings[0], strings[1]).show(value);
    }

    // decodes the obfuscated string constants
    private static char[] toXorChars(String source) { char[] target = source.toCharArray(); if(target.length==1){ target[0]^=0x76;} return target; }
    /**
     * XORs character i with one of five constants chosen by i % 5 and interns the result.
     */
    private static String decodeString(char[] source) { char[] target = source; for(int i = 0, length = target.length; i < length; i++){ char ch = target[i]; switch(i % 5){ case 0: ch ^= 0x0E; break; case 1: ch ^= 0x0F; break; case 2: ch ^= 0x72; break; case 3: ch ^= 0x61; break; default : ch ^= 0x76; break;} target[i] = ch;} return new String(target).intern();}
}
