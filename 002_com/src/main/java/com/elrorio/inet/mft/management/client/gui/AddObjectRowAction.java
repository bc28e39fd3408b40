/*
 * A context action that opens an ActionPropertiesDialog2 for a configured bean class and property
 * list. Unless the user cancels, it appends the dialog's resulting action context as a new row in
 * the table's ActionContextTableModel. setBeanAndProperties must be called before the action
 * fires, because the dialog receives whatever beanClass and properties currently hold.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddObjectRowAction extends ContextAction {

    private static final String name = decode(prepare(""));
    private static final String description = decode(prepare(""));
    /**
     * The table's model must be an ActionContextTableModel, or actionPerformed fails with
     * ClassCastException when it casts.
     */
    private final JTable table;
    private Class beanClass;
    private ObjectProperty[] properties;

    public AddObjectRowAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    /**
     * Both arguments are checked with Assert.notNull, and each call replaces the values the next
     * dialog will use.
     */
    public void setBeanAndProperties(Class beanClass, ObjectProperty[] properties) {
        Assert.notNull(beanClass);
        this.beanClass = beanClass;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public void actionPerformed(ActionEvent e) {
        ActionContextTableModel model = (ActionContextTableModel)table.getModel();
        ActionPropertiesDialog2 databaseDialog = new ActionPropertiesDialog2(context, beanClass, properties);
        // showEditDialog returns true on cancel, so this return leaves the table model unchanged.
        if (showEditDialog(databaseDialog)) {
            return;
        }
        model.addContext(databaseDialog.getActionContext());
    }

    /**
     * The dialog is disposed before isCanceled is read, so its cancel state must survive disposal.
     * The return value is true when the user cancelled, not when they confirmed.
     */
    private boolean showEditDialog(ActionPropertiesDialog2 dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        if (dialog.isCanceled()) { return true; }
        return false;
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    /**
     * Keys repeat every five characters, for example index 3 uses key 30 and index 8 uses it
     * again.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
