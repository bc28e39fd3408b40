/*
 * Deletes the selected row of an action-context table after the user confirms. actionPerformed
 * reads the selected row and fetches its ActionContext from the table's ActionContextTableModel.
 * confirmDelete then shows a Confirmation carrying a short name derived from the context's action
 * class, and the row is removed only when that confirmation returns true.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ConfirmDeleteAction extends ContextAction {

    private final JTable table;

    public ConfirmDeleteAction(EventContext context, JTable table) {
        super(context, actionTitle, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int viewRow = table.getSelectedRow();
        // With no selection getSelectedRow gives -1, and the action returns without asking the
        // user anything.
        if (viewRow == -1) {
            return;
        }
        // The cast requires the table's model to be an ActionContextTableModel. The same selected
        // index is passed to both getContext and removeRow.
        ActionContextTableModel model = (ActionContextTableModel) table.getModel();
        ActionContext actionContext = model.getContext(viewRow);
        if (confirmDelete(actionContext)) {
            model.removeRow(viewRow);
        }
    }

    private boolean confirmDelete(ActionContext actionContext) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        return confirmation.show(getActionName(actionContext));
    }

    private String getActionName(ActionContext actionContext) {
        // The simple class name is the text after the last dot: for com.example.FooAction, the
        // substring starts just past that dot and gives FooAction. A name with no dot yields -1 +
        // 1 = 0 and stays whole. Two regular-expression replacements from the strings table are
        // then applied in order: strings[1] to strings[3] first, then strings[0] to strings[2].
        String actionClass = actionContext.getActionClass().getName();
        return actionClass.substring(actionClass.lastIndexOf('.') + 1).replaceAll(strings[1], strings[3]).replaceAll(
                strings[0], strings[2]);
    }

    private static final String actionTitle;
    private static final String actionDescription;
    private static final String confirmTitle;
    private static final String confirmMessage;
    private static final String[] strings;

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String x) {
      char[] s = x.toCharArray();
      if (s.length == 1) {
        s[0] ^= 0x6d;
      }
      return s;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String xorToString(char[] s) {
      int[] xor = {118, 94, 57, 70, 109};
      for (int i = 0; i < s.length; i++) {
        // The key index wraps with i % 5, so index 7 uses the key value at position 2; the array
        // is changed in place and the result is interned.
        s[i] ^= xor[i % xor.length];
      }
      return new String(s).intern();
    }

    static {
      String[] s = new String[4];
      confirmTitle = xorToString(toXorChars(""));
      actionDescription = xorToString(toXorChars(""));
      confirmMessage = xorToString(toXorChars(""));
      actionTitle = xorToString(toXorChars(""));
      s[0] = xorToString(toXorChars(""));
      s[1] = xorToString(toXorChars(""));
      s[2] = xorToString(toXorChars(""));
      s[3] = xorToString(toXorChars(""));
      strings = s;
    }
}
