/*
 * Shows virtual file descriptors in a single-selection table with a row of action buttons.
 * getFiles and setFiles pass descriptor arrays straight through to the table model. Every action
 * except the browse action starts disabled. A row-selection listener is given this panel, and the
 * static accessors expose the table and the actions to code in the same package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class ResourcePanel extends ContextPanel {

    private static final Dimension paneSize = new Dimension(450, 100);
    /**
     * Field initialisers run after the superclass constructor, so context is set; their order
     * matters because the table needs the model and addAction needs the table.
     */
    private final DescriptorTableModel tableModel = new DescriptorTableModel(context);
    private final JTable table = new JTable(tableModel);
    /**
     * Holds a MoveUpAction bound to the table; the constructor disables it at once.
     */
    private final Action addAction = new MoveUpAction(context, table, true);
    private final Action editAction;
    private final Action importAction;
    private final Action exportAction;
    private final Action deleteAction;
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public ResourcePanel(EventContext context, ResourceDescriptor[] resourceTypes, boolean anyType) {
        // The 12-pixel vertical gap separates the table from the buttons.
        super(context, new BorderLayout(0, 12));
        addAction.setEnabled(false);
        editAction = new MoveDownAction(this.context, table, true);
        editAction.setEnabled(false);
        // The only action left enabled when construction ends.
        importAction = new BrowseFileAction(this.context, table, resourceTypes);
        exportAction = new EditFilePropertiesAction(this.context, table, resourceTypes);
        exportAction.setEnabled(false);
        // anyType is passed only to the remove action.
        deleteAction = new RemoveRowAction(this.context, table, anyType);
        deleteAction.setEnabled(false);
        configureTable();
        layoutComponents();
    }

    public VirtualFileDescriptor[] getFiles() {
        return tableModel.getDescriptors();
    }

    public void setFiles(VirtualFileDescriptor[] descriptors) {
        tableModel.setDescriptors(descriptors);
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Column 2 gets a 15-pixel minimum and preferred width; the model must supply at least
        // three columns or getColumn throws.
        table.getColumnModel().getColumn(2).setMinWidth(15);
        table.getColumnModel().getColumn(2).setPreferredWidth(15);
        // Registered after every action exists, so the listener built from this panel can reach
        // them.
        table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
    }

    private void layoutComponents() {
        JScrollPane pane = new JScrollPane(table);
        pane.setPreferredSize(paneSize);
        add(pane, strings[0]);
        add(createButtonsPanel(), strings[1]);
    }

    private JPanel createButtonsPanel() {
        JPanel panel1 = UITools.createButtonsPanel(new JButton[]{new JButton(importAction), new JButton(exportAction), new JButton(deleteAction)}, 2);
        JPanel panel2 = UITools.createButtonsPanel(new JButton[]{new JButton(addAction), new JButton(editAction)}, 0);
        // The move buttons in panel2 come before the file buttons in panel1; 17 and false are
        // passed to UITools unchanged.
        return UITools.createHorizontalPanel(new JComponent[]{panel2, panel1}, 17, false);
    }

    /**
     * Static accessors let package classes reach these private fields through a panel reference.
     */
    static JTable getTable(ResourcePanel panel) {
        return panel.table;
    }

    static Action getAddAction(ResourcePanel panel) {
        return panel.addAction;
    }

    static Action getEditAction(ResourcePanel panel) {
        return panel.editAction;
    }

    static Action getExportAction(ResourcePanel panel) {
        return panel.exportAction;
    }

    static Action getDeleteAction(ResourcePanel panel) {
        return panel.deleteAction;
    }

    // strings are kept XOR-encoded and decoded when the class loads
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
