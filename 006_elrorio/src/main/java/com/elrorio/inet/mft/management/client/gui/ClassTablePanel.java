/*
 * Shows the event classes in a single-selection table. The constructor dispatches a
 * ClientConfigEvent through the panel's context to get the class list, builds a ClassTableModel
 * from it and wraps that model in a JTable. configureTable then sets the renderers and header
 * behaviour, and layoutPanel places the table, inside a scroll pane, in a bordered BorderLayout.
 * The renderer's class is loaded by name on first use and cached in rendererClass. toString and
 * the layout constraint read from strings, which the static block fills when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfigEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * This class shows event classes in a table.
 */
final class ClassTablePanel extends ContextPanel {

    private final ClassTableModel tableModel;
    private final JTable table;

    public ClassTablePanel(EventContext context) {
        super(context);
        // Uses this.context, which the superclass constructor sets, so the event can only be built
        // after super(context).
        Class[] classList = new ClientConfigEvent(this.context).dispatch().getEventClasses();
        tableModel = new ClassTableModel(context, classList);
        table = new JTable(tableModel);
        // Needs the table assigned just above; layoutPanel then adds the configured table.
        configureTable();
        layoutPanel();
    }

    public String toString() {
        // Returns the fixed text held in strings[2].
        return strings[2];
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        add(new JScrollPane(table), strings[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void configureTable() {
        // Only the second column gets the tooltip renderer; getColumn(1) throws if the model has
        // fewer than two columns.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The class named by strings[0] is loaded only on the first call and cached in the static
        // rendererClass for later panels. ClassCellRenderer then draws every cell whose column
        // class is that type.
        table.setDefaultRenderer(rendererClass == null ? (rendererClass = loadClass(strings[0])) : rendererClass,
                new ClassCellRenderer());
        table.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so callers need no
     * throws clause, and keeps the original exception as the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    /**
     * Null until first needed, then shared by every instance of the panel.
     */
    static Class rendererClass;

    private static final String strings[];

    static {
        strings = new String[] { decode(toChars("")), decode(toChars("")), decode(toChars("")) };
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single character is XORed with 0x20; other lengths are left unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position modulo five picks the key: index 5 uses case 0 (28), and index 8 uses case
            // 3 (26).
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
