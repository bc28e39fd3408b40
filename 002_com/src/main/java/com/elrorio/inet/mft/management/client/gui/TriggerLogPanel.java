/*
 * Shows the classes returned by a ClassRegistry provider for the panel's context in a scrollable
 * table. A ClassTableModel backs the table, and the class list is fetched once, at construction.
 * configureTable runs before layout and allows single selection only. It sets a tooltip renderer
 * on column 1 and makes a TypeCellRenderer the default for a column class that is resolved once
 * and cached. Header reordering is turned off.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.client.ClassRegistry;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class TriggerLogPanel extends ContextPanel {

    private final ClassTableModel tableModel;
    private final JTable table;
    /**
     * Shared by all instances: resolved from strings[2] the first time a table is configured, then
     * reused.
     */
    static Class rendererClass;
    // Encoded string table.
    private static final String[] strings = {decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))};

    /**
     * The table needs its model before configureTable can reach the column model, so the model is
     * built first.
     */
    public TriggerLogPanel(EventContext context) {
        super(context);
        Class classes[] = (new ClassRegistry(this.context)).getProvider().getClasses();
        tableModel = new ClassTableModel(context, classes);
        table = new JTable(tableModel);
        configureTable();
        layoutPanel();
    }

    /**
     * Returns a fixed string-table entry rather than anything taken from the table.
     */
    public String toString() {
        return strings[1];
    }

    private void layoutPanel() {
        // The table fills the panel through its scroll pane, and strings[0] serves as the
        // BorderLayout constraint.
        setLayout(new BorderLayout());
        add(new JScrollPane(table), strings[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void configureTable() {
        // Column 1 refers to the view's column order, which stays fixed because header reordering
        // is disabled below.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns whose class matches the cached one are drawn by TypeCellRenderer unless a column
        // sets its own renderer.
        table.setDefaultRenderer(rendererClass == null ? (rendererClass = classForName(strings[2])) : rendererClass, new TypeCellRenderer());
        table.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * A missing class comes back as a NoClassDefFoundError with the original exception as its
     * cause, and it is thrown without being wrapped.
     */
    static Class classForName(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only a one-character array gets an extra XOR here; the array is then changed in place by
     * decodeString.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // XORs each character with a five-element repeating key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
