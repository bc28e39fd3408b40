// Stand-in for the galbelor GUI's column width store (the GUI is not in the repository): widths kept in a
// properties file as <table>_<column>=<width>.
package com.galbelor.gui.utils;

import com.galbelor.engine.utils.UtilityMethods;

import java.util.Properties;

import javax.swing.JTable;

public class ColumnWidths {

    public static void setColumnWidths(String tableName, JTable table, String[] columnNames, String path) {
        Properties props = UtilityMethods.loadProperties(path, null);
        for (int i = 0; i < columnNames.length && i < table.getColumnModel().getColumnCount(); i++) {
            String width = props.getProperty(tableName + "_" + columnNames[i]);
            if (width != null) table.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(width));
        }
    }

    public static void saveColumnWidths(String tableName, JTable table, String[] columnNames, String path,
            String header, boolean quiet) {
        Properties props = UtilityMethods.loadProperties(path, null);
        for (int i = 0; i < columnNames.length && i < table.getColumnModel().getColumnCount(); i++) {
            props.setProperty(tableName + "_" + columnNames[i],
                    Integer.toString(table.getColumnModel().getColumn(i).getWidth()));
        }
        UtilityMethods.saveProperties(props, path, header);
    }
}
