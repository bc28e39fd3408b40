/*
 * Panel listing the account templates of one owner in a single-selection, sortable table, with
 * add, edit and delete buttons below it. The three actions share the owner name and the template
 * table model. Edit and delete start disabled, and an AccountTemplateSelectionListener given this
 * panel is attached to the table selection; static accessors expose the table, model and actions
 * to other package code. Once the table and layout are built, the constructor fires an
 * AccountTemplatesEvent with the model's current templates.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

final class ManagedTablePanel extends ContextPanel {
    private final String ownerName;
    private final AccountTemplateTableModel rowModel;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    private static final String[] labels = new String[]{
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer(""))
    };

    public ManagedTablePanel(EventContext context, String ownerName, AccountTemplateTableModel rowModel) {
        super(context);

        Assert.notNull(ownerName);
        this.ownerName = ownerName;

        this.rowModel = rowModel;
        this.table = new JTable(this.rowModel);

        addAction = new AddAccountTemplateAction(this.context, this.ownerName, this.rowModel);
        editAction = new EditAccountTemplateAction(this.context, this.ownerName, table, this.rowModel);
        // Disabled at start because no row is selected yet, and this action is built around the
        // table's selection.
        editAction.setEnabled(false);
        deleteAction = new DeleteAccountTemplateAction(this.context, this.ownerName, table, this.rowModel);
        deleteAction.setEnabled(false);

        initTable();
        initLayout();
        new AccountTemplatesEvent(this.context, this.ownerName, this.rowModel.getTemplates()).fire();
    }

    public String getTitle() {
        return toString();
    }

    public String toString() {
        return labels[0];
    }

    private void initTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));

        JTableHeader header = table.getTableHeader();
        // Column reordering is turned off, so the header positions stay fixed.
        header.setReorderingAllowed(false);

        // Replaces the model given to the JTable constructor, so the table reads rowModel through
        // the TableSorter linked to the header.
        table.setModel(new TableSorter(rowModel, header));

        // Registered on the selection model, which the model swap above leaves in place, so
        // selection changes reach the listener.
        table.getSelectionModel().addListSelectionListener(new AccountTemplateSelectionListener(this));
    }

    private void initLayout() {
        setLayout(new BorderLayout());

        add(createTablePanel(), labels[1]);
        add(createButtonPanel(), labels[2]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(new JScrollPane(table), labels[1]);
        // Empty border of 12 pixels on the top, left and right and none at the bottom, leaving the
        // button panel's own border to space the bottom edge.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{new JButton(addAction), new JButton(editAction), new JButton(deleteAction)}, 2);
        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{buttonsPanel}, 17, false);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * These static accessors take the panel instance, letting package code such as the selection
     * listener reach private fields without instance getters.
     */
    static JTable getTable(ManagedTablePanel panel) {
        return panel.table;
    }

    static Action getEditAction(ManagedTablePanel panel) {
        return panel.editAction;
    }

    static AccountTemplateTableModel getRowModel(ManagedTablePanel panel) {
        return panel.rowModel;
    }

    static Action getDeleteAction(ManagedTablePanel panel) {
        return panel.deleteAction;
    }

    // First step of decoding an encoded string constant
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 74;
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values
    private static String decodeString(char[] chars) {
        int length = chars.length, i = 0;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 36 : ((i % 5) == 1 ? 54 : ((i % 5) == 2 ? 51 : ((i % 5) == 3 ? 66 : 74)))));
            length = chars.length;
            i++;
        }
        return new String(chars).intern();
    }
}
