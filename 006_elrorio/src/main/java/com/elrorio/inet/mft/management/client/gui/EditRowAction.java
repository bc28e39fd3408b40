/*
 * Edits the ActionContext in the selected table row through an ActionPropertiesDialog and writes
 * the edited context back unless the dialog is cancelled. configure must run before the action
 * fires, because the dialog is built from the bean class and property list that it stores.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditRowAction extends ContextAction {

    private static final String actionName = decodeString(decodeChars(""));
    private static final String actionTooltip = decodeString(decodeChars(""));
    private final JTable table;
    /**
     * Null until configure is called; calling configure again changes what the next dialog is
     * built from.
     */
    private ObjectProperty[] properties;
    private Class beanClass;

    public EditRowAction(EventContext context, JTable table) {
        super(context, actionName, actionTooltip);
        Assert.notNull(table);
        this.table = table;
    }

    public void configure(Class beanClass, ObjectProperty[] properties) {
        Assert.notNull(beanClass);
        this.beanClass = beanClass;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public void actionPerformed(ActionEvent event) {
        int selected = table.getSelectedRow();
        // Nothing happens when no row is selected.
        if (selected == -1) return;
        // The model must be an ActionContextTableModel, and the selected view row is used directly
        // as its row index, so the table must not sort or filter its rows.
        ActionContextTableModel model = (ActionContextTableModel) table.getModel();
        ActionContext ctx = model.getContext(selected);
        ActionPropertiesDialog dialog = new ActionPropertiesDialog(context, ctx, beanClass, properties);
        // On cancel the model keeps the old context.
        if (showEditDialog(dialog)) return;
        model.setContext(selected, dialog.getActionContext());

    }

    /**
     * Returns true when cancelled. The dialog is disposed after setVisible returns, and its edited
     * context is still read afterwards.
     */
    private boolean showEditDialog(ActionPropertiesDialog dialog) {

        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();

    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        // Only a one-character input is changed here, by XOR with 124.
        if (c.length == 1) c[0] ^= 124;
        return c;
    }

    /**
     * Keys cycle by index modulo 5 through 19, 74, 112, 5 and 124; the result is interned.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 19;
                    break;
                case 1:
                    b = 74;
                    break;
                case 2:
                    b = 112;
                    break;
                case 3:
                    b = 5;
                    break;
                default:
                    b = 124;
            }
            c[i] = (char) (c[i] ^ b);
        }
        return new String(c).intern();
    }

}
