/*
 * Panel that edits a list of strings in a single-selection JTable backed by StringListTableModel,
 * with five actions bound to that table and shown as buttons below it. The constructor builds the
 * model, the table and the actions in that order, then configures and lays them out. Selection
 * changes go to a ListEditorSelectionListener that is given the panel. The static accessors expose
 * the table and four of the actions to code in the same package. getValues reads the rows back
 * from the model.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.MoveUpAction2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.resources.StringResource;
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
import javax.swing.SwingConstants;

class ListEditorPanel extends ContextPanel {

    /**
     * The model must exist before the table, and the table before the actions, because every
     * action is constructed with the table.
     */
    public ListEditorPanel(EventContext context, String[] values) {
        super(context);
        model = new StringListTableModel(this.context, values);
        table = new JTable(model);
        addAction = new MoveUpAction2(this.context, table, true);
        editAction = new MoveDownAction(this.context, table, true);
        moveUpAction = new AddEntryAction(this.context, table);
        moveDownAction = new EditRowAction(this.context, table);
        deleteAction = new RemoveRowAction(this.context, table);
        configureTable();
        layoutComponents();
    }

    /**
     * Reads the rows from the model, so the result includes edits made through the table.
     */
    public String[] getValues() {
        return model.getRows();
    }

    public String toString() {
        return new StringResource(context, strings[2]).toString();
    }

    /**
     * Single selection means each action works on at most one row at a time. Turning off header
     * reordering keeps the column order fixed.
     */
    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getSelectionModel().addListSelectionListener(new ListEditorSelectionListener(this));
    }

    /**
     * Four of the actions start disabled before any row is selected. The BorderLayout regions for
     * the table scroll pane and the buttons are given by strings[0] and strings[1].
     */
    private void layoutComponents() {
        addAction.setEnabled(false);
        editAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        deleteAction.setEnabled(false);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), strings[0]);
        add(createButtons(), strings[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Builds two groups, the add and edit actions centered and the other three actions
     * left-aligned, placed side by side above a 12-pixel top margin that separates them from the
     * table.
     */
    private JPanel createButtons() {
        JPanel rowPanel = UITools.createButtonsPanel(new JButton[] {
                new JButton(moveUpAction), new JButton(moveDownAction), new JButton(deleteAction) },
                SwingConstants.LEFT);
        JPanel addEditPanel = UITools.createButtonsPanel(new JButton[] {
                new JButton(addAction), new JButton(editAction) },
                SwingConstants.CENTER);
        JPanel buttonsPanel = UITools.createHorizontalPanel(new JComponent[] {
                addEditPanel, rowPanel }, 17, false);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private final StringListTableModel model;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private final Action deleteAction;
    /**
     * Static accessors that let other code in the package reach the private table and actions of a
     * given panel.
     */
    static JTable getTable(ListEditorPanel panel) {
        return panel.table;
    }
    static Action getAddAction(ListEditorPanel panel) {
        return panel.addAction;
    }
    static Action getEditAction(ListEditorPanel panel) {
        return panel.editAction;
    }
    static Action getMoveDownAction(ListEditorPanel panel) {
        return panel.moveDownAction;
    }
    static Action getDeleteAction(ListEditorPanel panel) {
        return panel.deleteAction;
    }

    /**
     * Resource and layout keys, built once at class initialization and looked up by index.
     */
    private static final String[] strings = {
        decryptString(toXorChars("")), decryptString(toXorChars("")),
        decryptString(toXorChars("")) };

    /**
     * Only a one-character input is changed, using this class's own single key; any other length
     * is returned as an unchanged copy.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2A; // XOR key if it's just 1 character
        }
        return chars;
    }

    /**
     * Each char is XORed in place with entry ptr % 5 of this class's five-entry key, and the
     * result is interned.
     */
    private static String decryptString(char[] chars) {
        char[] string = chars;
        int ptr = 0;
        for(int len = string.length; ptr < len; ptr++) {
          string[ptr] ^= (char) new int[] {
                          74,
                          90,
                          38,
                          7,
                          42}[ptr%5];
        }
        return new String(string).intern();
      }
}
