/*
 * Shows IP access rules in a single-selection table backed by IPAccessRuleTableModel, with move
 * up/down buttons on the left and add/edit/remove buttons on the right below it. The constructor
 * builds the model and table first, then the actions that work on that table, then configures the
 * table and lays out the panel; later steps read fields set by earlier ones. Move, edit and remove
 * start disabled, and a TableButtonsListener on the selection model reaches them through the
 * package-level static getters. getRules reads the current rules back from the model.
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

/**
 * IP Access rules panel class
 *
 */
public final class IpAccessRulePanel extends ContextPanel {

	/**
	 * Model that holds the rules; getRules reads from it, so edits made through the actions are
	 * what callers get back.
	 */
	private final IPAccessRuleTableModel ruleModel;
	private final JTable ruleTable;
	private final Action moveUpAction;
	private final Action moveDownAction;
	private final Action addAction;
	private final Action editAction;
	private final Action removeAction;
	public static int flag;

	/**
	 * Index 0 is the text returned by toString; indexes 1 and 2 are the BorderLayout positions for
	 * the table and the button row in layoutPanel.
	 */
	private static final String[] labels = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};

	/**
	 * Constructor.
	 *
	 * @param ctx context.
	 * @param rules rules to display.
	 */
	public IpAccessRulePanel(EventContext ctx, IPAccessRule[] rules) {
		super(ctx);

		// Uses the inherited context field, which is set by super(ctx) just above, so the model
		// and actions must be built after that call.
		ruleModel = new IPAccessRuleTableModel(context, rules);
		ruleTable = new JTable(ruleModel);

		// Each action gets the table itself rather than the model, so it can work on whatever row
		// is selected when it fires.
		moveUpAction = new MoveUpAction(context, ruleTable, true);
		moveDownAction = new MoveDownAction(context, ruleTable, true);
		addAction = new AddIPAccessRuleAction2(context, ruleTable);
		editAction = new EditIpRuleAction(context, ruleTable);
		removeAction = new RemoveIPRuleAction(context, ruleTable);

		// initTable and layoutPanel both touch the actions, so they run only after all five
		// actions exist.
		initTable();
		layoutPanel();
	}

	/**
	 * Retrieves IP access rules from panel.
	 *
	 * @return array of IP access rules.
	 */
	public IPAccessRule[] getRules() {
		return ruleModel.getRules();
	}

	/**
	 * Converts to string.
	 *
	 * @return human-readable string.
	 */
	public String toString() {
		return labels[0];
	}

	/**
	 * Intializes table inside the panel.
	 */
	private void initTable() {
		// Single selection means edit, remove and move each act on exactly one row.
		ruleTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ruleTable.setIntercellSpacing(new Dimension(0, 0));
		ruleTable.getTableHeader().setReorderingAllowed(false);
		// Columns 0 and 2 are kept narrow; getColumn throws ArrayIndexOutOfBoundsException if the
		// model has fewer than three columns.
		ruleTable.getColumnModel().getColumn(0).setMinWidth(10);
		ruleTable.getColumnModel().getColumn(0).setPreferredWidth(10);
		ruleTable.getColumnModel().getColumn(2).setMinWidth(10);
		ruleTable.getColumnModel().getColumn(2).setPreferredWidth(10);

		// The listener is given the panel, not the actions, and gets them through the static
		// getters below.
		ruleTable.getSelectionModel().addListSelectionListener(new TableButtonsListener(this));
	}

	/**
	 * Layouts components in the panel.
	 */
	private void layoutPanel() {
		// Nothing is selected at first, so every selection-based action starts disabled; add needs
		// no selection and stays enabled.
		moveUpAction.setEnabled(false);
		moveDownAction.setEnabled(false);
		editAction.setEnabled(false);
		removeAction.setEnabled(false);

		setLayout(new BorderLayout(0, 12));
		add(new JScrollPane(ruleTable), labels[1]);
		add(createButtonsRow(), labels[2]);
		setBorder(UITools.createRecommendedBorder());
	}

	/**
	 * Package-level static accessors let TableButtonsListener reach the private table and actions.
	 */
	static JTable getTable(IpAccessRulePanel panel) {
		return panel.ruleTable;
	}

	static Action getMoveUpAction(IpAccessRulePanel panel) {
		return panel.moveUpAction;
	}

	static Action getMoveDownAction(IpAccessRulePanel panel) {
		return panel.moveDownAction;
	}

	static Action getEditAction(IpAccessRulePanel panel) {
		return panel.editAction;
	}

	static Action getRemoveAction(IpAccessRulePanel panel) {
		return panel.removeAction;
	}

	/**
	 * Creates buttons row.
	 *
	 * @return buttons row panel to display.
	 */
	private JPanel createButtonsRow() {
		JButton addButton = new JButton(addAction);
		JButton editButton = new JButton(editAction);
		JButton removeButton = new JButton(removeAction);
		JPanel rightPanel = UITools.createButtonsPanel(
				new JButton[]{addButton, editButton, removeButton},
				2
		);
		JButton moveUpButton = new JButton(moveUpAction);
		JButton moveDownButton = new JButton(moveDownAction);
		JPanel leftPanel = UITools.createButtonsPanel(
				new JButton[]{moveUpButton, moveDownButton},
				0
		);
		return UITools.createHorizontalPanel(new JComponent[]{leftPanel, rightPanel}, 17, false);
	}

	// First step of decoding an obfuscated string constant.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 22;
		}

		return chars;
	}

	// Second step: XORs the characters with a repeating five-value key.
	private static String decodeString(char[] s) {
		// Each character is XORed with a key chosen by its index mod 5, in place; index 7 gives 7
		// % 5 = 2, so the key is 78. The result is interned.
		for (int i = 0, length = s.length; i < length; i++) {
			s[i] ^= ((i % 5 == 0) ? 127 :
					(i % 5 == 1) ? 25 :
							(i % 5 == 2) ? 78 :
									(i % 5 == 3) ? 105 : 22);
		}
		return new String(s).intern();
	}
}
