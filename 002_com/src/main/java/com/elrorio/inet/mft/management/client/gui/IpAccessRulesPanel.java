/*
 * Shows IP access rules in a single-selection table above a row of buttons, backed by an
 * IpAccessRuleTableModel built from the rules passed in. The constructor creates the model, the
 * table and five actions, each given the context and the table. It then configures the table and
 * lays out the panel, in that order. getRules reads the current rules back from the model.
 * Package-level static accessors expose the table and the actions to other classes in this
 * package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class IpAccessRulesPanel extends ContextPanel {
    
    private static final String[] resourceKeys = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    private final IpAccessRuleTableModel rulesModel;
    private final JTable rulesTable;

    private final Action editAction;
    private final Action deleteAction;
    private final Action addAction;
    private final Action moveUpAction;
    private final Action moveDownAction;

    public IpAccessRulesPanel(EventContext context, IPAccessRule[] rules) {
        super(context);
        // this.context is the context held by ContextPanel after super(context), so the model and
        // all actions share it.
        this.rulesModel = new IpAccessRuleTableModel(this.context, rules);
        this.rulesTable = new JTable(rulesModel);
        // Each field is bound to the action instance created here; layoutPanel, createButtonRow
        // and the static accessors refer to the fields, not to the action classes.
        this.editAction = new MoveUpAction2(this.context, rulesTable, true);
        this.deleteAction = new MoveDownAction(this.context, rulesTable, true);
        this.addAction = new AddIpRuleAction(this.context, rulesTable);
        this.moveUpAction = new EditIpRuleAction(this.context, rulesTable);
        this.moveDownAction = new RemoveRuleAction(this.context, rulesTable);
        // Must run after the table exists. It reads columns 0 and 2, so the model needs at least
        // three columns or getColumn throws.
        configureTable();
        layoutPanel();
    }

    public IPAccessRule[] getRules() {
        return rulesModel.getRules();
    }
        
    /**
     * Returns the key string itself, with no StringResource lookup.
     */
    public String toString() {
        return resourceKeys[2];
    }
    
    private void configureTable() {
        rulesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Zero intercell spacing leaves no gap between adjacent cells.
        rulesTable.setIntercellSpacing(new Dimension(0, 0));
        // With reordering disabled, view column indices stay equal to model indices, so the fixed
        // indices 0 and 2 below keep pointing at the same columns.
        rulesTable.getTableHeader().setReorderingAllowed(false);
        // Columns 0 and 2 get a 10-pixel minimum and preferred width, so the other columns take
        // most of the table width.
        rulesTable.getColumnModel().getColumn(0).setMinWidth(10);
        rulesTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        rulesTable.getColumnModel().getColumn(2).setMinWidth(10);
        rulesTable.getColumnModel().getColumn(2).setPreferredWidth(10);
        // The listener receives the panel itself rather than the table.
        rulesTable.getSelectionModel().addListSelectionListener(new RulesSelectionListener(this));
    }
    
    private void layoutPanel() {
        // Every action except addAction starts disabled, and the table begins with no selected
        // row.
        editAction.setEnabled(false);
        deleteAction.setEnabled(false);
        moveUpAction.setEnabled(false);
        moveDownAction.setEnabled(false);

        // The 12-pixel vertical gap separates the table region from the button row.
        setLayout(new BorderLayout(0, 12));        
        // The key strings serve directly as BorderLayout region names for the scroll pane and the
        // button row.
        add(new JScrollPane(rulesTable), resourceKeys[1]);
        add(createButtonRow(), resourceKeys[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonRow() {
        // addAction, moveUpAction and moveDownAction form one group, and editAction and
        // deleteAction form another; the edit group is placed first in the horizontal row.
        JPanel addButtonsPanel = UITools.createButtonsPanel(
                new JButton[] {
                        new JButton(addAction), new JButton(moveUpAction), new JButton(moveDownAction)
                },
                2);
        JPanel editButtonsPanel = UITools.createButtonsPanel(
                new JButton[] {
                        new JButton(editAction), new JButton(deleteAction)
                },
                0);
        return UITools.createHorizontalPanel(
                new JComponent[] {
                     editButtonsPanel, addButtonsPanel
                },
                17, 
                false);
    }        
    
    /**
     * These static accessors take the panel as an argument, giving classes in this package its
     * private table and actions without instance getters.
     */
    static JTable getTable(IpAccessRulesPanel panel) {
        return panel.rulesTable;
    }
    
    static Action getEditAction(IpAccessRulesPanel panel) {
        return panel.editAction;
    }
    
    static Action getDeleteAction(IpAccessRulesPanel panel) {
        return panel.deleteAction;
    }
    
    static Action getMoveUpAction(IpAccessRulesPanel panel) {
        return panel.moveUpAction;
    }
    
    static Action getMoveDownAction(IpAccessRulesPanel panel) {
        return panel.moveDownAction;
    }

    // Single-character strings get an extra XOR before the main decoding.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // Only one-character inputs get this step, and since toCharArray returns a new array, the
        // text argument itself is unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // XORs every character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five positions; index 6 gives 6 % 5 = 1 and uses 85.
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance for the decoded text.
        return new String(chars).intern();
    }

}
