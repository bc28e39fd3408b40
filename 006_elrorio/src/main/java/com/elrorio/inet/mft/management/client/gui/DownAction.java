package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/** Edits the selected action context in the property editor dialog (UpAction adds one). Resource keys not known: blank. */
final class DownAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";
    private final JTable table;
    private Class beanClass;
    private ObjectProperty[] properties;

    public DownAction(EventContext context, JTable table) {
        super(context, name, description);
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
        int row = this.table.getSelectedRow();
        if (row == -1) {
            return;
        }
        ActionContextTableModel model = (ActionContextTableModel) this.table.getModel();
        PropertyEditorDialog dialog = new PropertyEditorDialog(this.context, this.beanClass, this.properties);
        dialog.setActionContext(model.getContext(row));
        if (this.showDialog(dialog)) {
            return;
        }
        model.setContext(row, dialog.getActionContext());
    }

    private boolean showDialog(PropertyEditorDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
}
