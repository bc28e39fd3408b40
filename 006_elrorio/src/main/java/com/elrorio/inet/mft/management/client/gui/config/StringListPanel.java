/*
 * Edits an ordered array of strings in a single-selection table backed by a StringListTableModel,
 * with five row actions on buttons below the table. A SelectionHandler registered on the table's
 * selection model receives the panel itself. Package-level static getters expose the table and
 * four of the actions. getItems returns the model's current rows.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.client.gui.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.MoveUpAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.resources.StringResource;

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

/**
 * Editable list of strings with row action buttons.
 *
 */
class StringListPanel extends ContextPanel
{
//  Attributes
//----------------------------------------------------------------------------
    private final StringListTableModel model;
    /**
     * A view over the model; edits made through the actions go to the model.
     */
    private final JTable  table;

    private final Action addAction;
    private final Action removeAction;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private final Action sortAction;


//  Constants
//----------------------------------------------------------------------------
    private static final String[] labels =
		{
		decrypt(toKeyChars("")),
		decrypt(toKeyChars("")),
		decrypt(toKeyChars(""))
		};


//  Construction
//----------------------------------------------------------------------------
    public StringListPanel(EventContext context, String[] strings)
    {
        super(context);

        // The model is built from the given array and owns the rows from then on.
        model = new StringListTableModel(this.context, strings);
        table = new JTable(model);

        // The field named addAction holds a MoveUpAction and removeAction holds a MoveDownAction,
        // both over the table.
        addAction = new MoveUpAction(this.context, table, true);
        removeAction = new MoveDownAction(this.context, table, true);

        // moveUpAction holds an AddRowAction, moveDownAction an EditRowAction, and sortAction a
        // DeleteRowAction; the buttons and enabling below follow these field names.
        moveUpAction = new AddRowAction(this.context, table);
        moveDownAction = new EditRowAction(this.context, table);

        sortAction = new DeleteRowAction(this.context, table);

        configureTable();
        layoutPanel();
    }


//  Access
//----------------------------------------------------------------------------
    public String[] getItems()
    {
        return model.getRows();
    }


//  Object interface
//----------------------------------------------------------------------------
    public String toString()
    {
        return new StringResource(context, labels[0]).toString();
    }


//  Helpers
//----------------------------------------------------------------------------
    private void configureTable()
    {
        // Single selection means the actions act on at most one row at a time.
        table.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        // The handler receives the whole panel, matching the panel-taking static getters below.
        table.getSelectionModel().addListSelectionListener(
            new SelectionHandler(this));

    }

    private void layoutPanel()
    {
        // These four actions start disabled. moveUpAction, the AddRowAction, is not touched here
        // and keeps whatever state its constructor gave it.
        addAction.setEnabled(false);
        removeAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        sortAction.setEnabled(false);

        setLayout(new BorderLayout());
        // labels[1] and labels[2] are the BorderLayout constraints for the scroll pane and the
        // button bar.
        add(
            new JScrollPane(table),
            labels[1]);
        add(createButtonBar(), labels[2]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonBar()
    {
        // This group holds the buttons for moveUpAction, moveDownAction and sortAction, that is,
        // the add-row, edit-row and delete-row actions.
        JPanel arrowPanel = UITools.createButtonsPanel(
            new JButton[]
            {
            new JButton(moveUpAction), new JButton(moveDownAction),
            new JButton(sortAction)
            },
            2);

        // This group holds the buttons for addAction and removeAction, the move-up and move-down
        // actions.
        JPanel actionPanel = UITools.createButtonsPanel(
            new JButton[] { new JButton(addAction), new JButton(removeAction) },
            0);

        // The action group is placed before the arrow group in the horizontal bar.
        JPanel buttonBar =
            UITools.createHorizontalPanel(
                new JComponent[] { actionPanel, arrowPanel },
                17,
                false);
        // A 12-pixel top margin separates the buttons from the table above.
        buttonBar.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return buttonBar;
    }

    /**
     * The static accessors take the panel as an argument. Only four of the five actions have one;
     * there is none for moveUpAction.
     */
    static JTable getTable(StringListPanel panel)
    {
        return panel.table;
    }

    static Action getAddAction(StringListPanel panel)
    {
        return panel.addAction;
    }

    static Action getRemoveAction(StringListPanel panel)
    {
        return panel.removeAction;
    }

    static Action getMoveDownAction(StringListPanel panel)
    {
        return panel.moveDownAction;
    }

    static Action getSortAction(StringListPanel panel)
    {
        return panel.sortAction;
    }

    /**
     * A one-character string is XORed with 0x60; other strings are returned as plain char arrays.
     */
    private static char[] toKeyChars(String string)
    {
    	char[] c = string.toCharArray();
    	if(c.length == 1)
    	{
    		c[0] ^= 0x60;
    	}
    	return c;
    }

    /**
     * Each char is XORed with mask[i % 5], so index 9 uses mask[4], 0x60. The given array is
     * overwritten, and the interned String is returned.
     */
    private static String decrypt(char[] encrypted)
    {
        @SuppressWarnings("unused")
		class B
        {
	        char xor(char c, char x)
	        {
	            return (char) (c ^ x);
	        }
        }
    	char[] mask = { 0x5E, 0x3C, 0x50, 0x73, 0x60 };
    	B b = new B();
    	char[] decrypted = encrypted;
    	for (int i = 0, l = encrypted.length; i < l; i++)
    	{
    		decrypted[i] = b.xor(encrypted[i], mask[i % mask.length]);
    	}
    	return new String(decrypted).intern();
    }
}
