/*
 * Panel that shows a Properties object in a two-column, single-selection JTable backed by
 * PropertiesTableModel. The constructor gives the model a clone, so edits in the table change only
 * that copy until the caller reads it back through getProperties. Column widths and a fixed
 * viewport height are set before the table is wrapped in a scroll pane.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class PropertiesPanel extends ContextPanel {

    /**
     * The model field initializer has already run at this point, so setProperties can be called
     * here. clone gives a shallow copy, so the caller's object keeps its own key table; a null
     * argument would throw NullPointerException.
     */
    public PropertiesPanel(EventContext context, Properties properties) {
        super(context);
        model.setProperties((Properties)properties.clone());
        table = new JTable(model);
        configureTable();
        layoutComponents();
    }

    /**
     * Returns whatever the model currently holds, including edits made in the table.
     */
    public Properties getProperties() {
        return model.getProperties();
    }

    public String toString() {
        return new StringResource(context, strings[2]).toString();
    }

    /**
     * Sets a client property, keyed by strings[1], to TRUE. Both columns can shrink to 5 pixels,
     * and preferred widths of 5 and 15 set a 1:3 ratio between the first and second columns. The
     * viewport keeps the table's preferred width but a fixed height.
     */
    private void configureTable() {
        table.putClientProperty(strings[1], Boolean.TRUE);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, VIEWPORT_HEIGHT));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(table), strings[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Height in pixels of the visible table area.
     */
    private static final int VIEWPORT_HEIGHT = 250;

    /**
     * Created after super(context) returns and before the constructor body, which fills it.
     */
    private final PropertiesTableModel model = new PropertiesTableModel(context);
    private final JTable table;

    /**
     * Keys for the layout region, the client property and the panel's title resource, looked up by
     * index.
     */
    private static final String[] strings = {
        decryptString(toXorChars("")), decryptString(toXorChars("")),
        decryptString(toXorChars("")) };

    /**
     * Applies this class's single key only to one-character input.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71; // XOR key if it's just 1 character
        }
        return chars;
    }

    /**
     * XORs each position with the five-entry key at ptr % 5, changes the array in place, and
     * returns the interned String.
     */
    private static String decryptString(char[] chars) {
        char[] string = chars;
        int ptr = 0;
        for(int len = string.length; ptr < len; ptr++) {
          string[ptr] ^= (char) new int[] {
                          82,
                          124,
                          64,
                          87,
                          113}[ptr%5];
        }
        return new String(string).intern();
      }
}
