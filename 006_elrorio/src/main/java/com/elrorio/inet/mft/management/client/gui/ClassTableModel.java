/*
 * Table model over a fixed array of classes, with descriptions worked out once in the constructor
 * by creating an instance of each class. Column 0 shows the Class and column 1 its description,
 * and every column name is the empty string.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.event.EventContext;

import javax.swing.table.AbstractTableModel;

/**
 * The workflow action classes a trigger can run, one a row: the class and its action's description.
 * Column name keys are not known: blank.
 */
final class ClassTableModel extends AbstractTableModel {

    private final Class[] classes;
    private final String[] descriptions;

    public ClassTableModel(EventContext context, Class[] classes) {
        this.classes = classes;
        descriptions = new String[classes.length];
        // Each class is instantiated once, here. If that fails, whether from no accessible
        // no-argument constructor or from not being an AbstractAction, the description is empty
        // and the table is still built.
        for (int i = 0; i < classes.length; i++) {
            descriptions[i] = describe(classes[i]);
        }
    }

    public int getRowCount() {
        return classes.length;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return "";
    }

    public Class getColumnClass(int column) {
        return column == 0 ? Class.class : String.class;
    }

    public Object getValueAt(int row, int column) {
        return column == 0 ? (Object) classes[row] : descriptions[row];
    }

    private static String describe(Class c) {
        try {
            return ((AbstractAction) c.newInstance()).getDescription();
        } catch (Exception e) {
            return "";
        }
    }
}
