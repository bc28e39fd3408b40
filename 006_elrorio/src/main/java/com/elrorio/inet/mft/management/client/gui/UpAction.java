/*
 * Context action on a JTable whose model is an ActionContextTableModel. Each activation opens a
 * PropertyEditorDialog for the target bean class and properties and, unless the user cancels, adds
 * the dialog's resulting action context to the model. setTarget must run before the first
 * activation, because the constructor leaves beanClass and properties null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class UpAction extends ContextAction {
    private static final String name = xorDecode(toXorChars(""));
    private static final String description = xorDecode(toXorChars(""));
    private final JTable table;
    /**
     * Set only through setTarget, which requires both values to be non-null.
     */
    private Class beanClass;
    private ObjectProperty[] properties;

    public UpAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void setTarget(Class beanClass, ObjectProperty[] properties) {
        Assert.notNull(beanClass);
        this.beanClass = beanClass;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public void actionPerformed(ActionEvent event) {
        // The cast throws ClassCastException if the table holds any other model type.
        ActionContextTableModel model = (ActionContextTableModel) this.table.getModel();
        PropertyEditorDialog dialog = new PropertyEditorDialog(this.context, this.beanClass, this.properties);
        // showDialog returns true on cancel, so a canceled dialog adds nothing to the model.
        if (this.showDialog(dialog)) {
            return;
        }
        model.addContext(dialog.getActionContext());
    }

    private boolean showDialog(PropertyEditorDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // The cancel flag is read after dispose, so the result depends on the dialog keeping it
        // past disposal.
        return dialog.isCanceled();
    }

    /**
     * Only a one-character array gets the extra XOR with 53.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 53;
        }
        return chars;
    }

    /**
     * XORs in place with keys 64, 105, 71, 51, 53 by index mod 5; index 6, for example, uses key
     * 105. Returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char ch = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 53;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }
}
