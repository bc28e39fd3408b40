/*
 * Lays out a single-selection table over a template table model, with add, edit and delete buttons
 * below it. All three buttons are driven by actions that share the panel name and the model. The
 * table shows the model through a sorting wrapper. A selection listener is given this panel and
 * can reach the table, model and actions through the static accessors. Construction ends by
 * dispatching an event with the model's current templates.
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

final class GroupTablePanel extends ContextPanel {

    /***************************** V A R I A B L E S & C O N S T A N T S ****************************/

    private final String panelName;
    /**
     * The same instance is handed to all three actions and wrapped by the table's sorter.
     */
    private final AccountTemplateTableModel tableModel;

    private final JTable table;

    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;

    private static final String[] literals = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    /*********************************************************************************************************/
    /****************************************** P U B L I C **************************************************/
    /*********************************************************************************************************/

    public GroupTablePanel(EventContext eventContext, String panelName, AccountTemplateTableModel tableModel) {
        super(eventContext);

        Assert.notNull(panelName);

        this.panelName = panelName;
        this.tableModel = tableModel;

        table = new JTable(this.tableModel);

        addAction = new AddAccountAction(context, this.panelName, this.tableModel);

        // Edit and delete start disabled because no row is selected yet. Unlike add, they also
        // receive the table.
        editAction = new EditAccountTemplateAction(context, this.panelName, table, this.tableModel);
        editAction.setEnabled(false);

        deleteAction = new DeleteTemplateAction(context, this.panelName, table, this.tableModel);
        deleteAction.setEnabled(false);

        initTable();
        layoutComponents();

        // Dispatched last, after the table and buttons exist, carrying the model's current
        // templates.
        new AccountTemplatesEvent(context, this.panelName, this.tableModel.getTemplates()).dispatch();
    }

    public String getTitle() {
        return toString();
    }

    public String toString() {
        // getTitle returns this same first entry of literals.
        return literals[0];
    }

    /*********************************************************************************************************/
    /***************************************** P R I V A T E *************************************************/
    /*********************************************************************************************************/

    private void initTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // From here on the table displays through the sorter, while the actions keep the unwrapped
        // model.
        table.setModel(new TableSorter(tableModel, table.getTableHeader()));
        // The listener receives the whole panel rather than individual parts.
        table.getSelectionModel().addListSelectionListener(new AccountTemplateSelectionListener(this));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(createTablePanel(), literals[1]);
        add(createButtonPanel(), literals[2]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        panel.add(scrollPane, literals[1]);
        // Empty border of 12 pixels on the top, left and right, with none at the bottom.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return panel;
    }

    private JPanel createButtonPanel() {
        // Buttons appear in the order add, edit, delete, and each takes its text and enabled state
        // from its action.
        JButton[] buttons = new JButton[]{
                new JButton(addAction),
                new JButton(editAction),
                new JButton(deleteAction),
        };
        JComponent buttonsPanel = UITools.createButtonsPanel(buttons, 2);
        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{buttonsPanel}, 17, false);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * These static accessors take the panel as an argument, giving package code access to private
     * fields without instance getters.
     */
    static JTable getTable(GroupTablePanel panel) {
        return panel.table;
    }

    static Action getEditAction(GroupTablePanel panel) {
        return panel.editAction;
    }

    static AccountTemplateTableModel getTableModel(GroupTablePanel panel) {
        return panel.tableModel;
    }

    static Action getDeleteAction(GroupTablePanel panel) {
        return panel.deleteAction;
    }

    private static char[] xorChars(String s) {
        // Only a one-character input changes, by XOR with 0x5C, on a copy of the argument.
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            int i = 0;
            chars[i] = (char) (chars[i++] ^ 0x5C);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int counter = 0;
        // XORs each char in place with a key that cycles by index modulo 5, so indices 0, 5 and 10
        // all use 0x62. The result is interned.
        for(int i = 0, size = chars.length; i < size; i++) {
            switch (i % 5) {
                case 0:
                    counter = 0x62;
                    break;
                case 1:
                    counter = 0x5A;
                    break;
                case 2:
                    counter = 0x0B;
                    break;
                case 3:
                    counter = 0x77;
                    break;
                default:
                    counter = 0x5C;
                    break;
            }
            chars[i] = (char) (chars[i] ^ counter);
        }
        return new String(chars).intern();
    }

}
