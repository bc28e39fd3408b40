/*
 * Builds a wizard step that moves accounts between an available list and a selected list. Each
 * side keeps an ArrayList as its data and a JList that shows an array copy of it. Four
 * ListTransferAction instances move entries between the two sides. The setters reload one side and
 * enable its all-items action, and the getters copy a list into an Account array. The static
 * accessors hand the private lists, JLists and actions to other classes in the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.vfs.Account;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.resources.StringResource;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

final class AccountSelectionPanel extends WizardStepPanel {
    /**
     * Resource keys, each built at class load by passing a literal through toXorChars and then
     * decodeString; the constructor resolves them through StringResource against the panel's
     * context.
     */
    private static final String titleKey = decodeString(toXorChars(""));
    private static final String descriptionKey = decodeString(toXorChars(""));
    private static final String availableLabelKey = decodeString(toXorChars(""));
    private static final String selectedLabelKey = decodeString(toXorChars(""));
    private static final String addOneKey = decodeString(toXorChars(""));
    private static final String addAllKey = decodeString(toXorChars(""));
    private static final String removeOneKey = decodeString(toXorChars(""));
    private static final String removeAllKey = decodeString(toXorChars(""));
    
    /**
     * Backing data for the left JList. setAvailableAccounts replaces its contents, and the
     * transfer actions receive this same list object.
     */
    private final List availableAccounts;
    private final JList availableList;
    private final List selectedAccounts;
    private final JList selectedList;
    private final Action addOneAction;
    private final Action addAllAction;
    private final Action removeOneAction;
    private final Action removeAllAction;
    private final String title;
    private final String description;
    
    public AccountSelectionPanel(EventContext context) {
        super(context, new GridBagPanel());
        // shared toggle state read on entry; decides whether Event's flag is flipped at the end
        boolean flag = Event.flag;
        // Row 0 holds the two captions at columns 0 and 2, with an empty label at column 1 so the
        // button column keeps its slot in the header row.
        contentPanel.add(new JLabel(new StringResource(this.context, availableLabelKey).toString()),
                         availableLabelConstraints());
        contentPanel.add(new JLabel(), emptyLabelConstraints());
        contentPanel.add(new JLabel(new StringResource(this.context, selectedLabelKey).toString()),
                         selectedLabelConstraints());
        
        availableAccounts = new ArrayList();
        availableList = new JList();
        // Only the available side is limited to one selected row; selectedList keeps the JList
        // default, which allows multiple intervals.
        availableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        contentPanel.add(new JScrollPane(availableList), availableListConstraints());
        selectedAccounts = new ArrayList();
        selectedList = new JList();
        contentPanel.add(new JScrollPane(selectedList), selectedListConstraints());
        GridBagPanel buttonsPanel = new GridBagPanel();
        // The last argument is false for the two one-item actions and true for the two all-items
        // actions; the remove actions get the same list pairs as the add actions, in swapped
        // order.
        addOneAction = new ListTransferAction(new StringResource(this.context, addOneKey).toString(),
                                              availableAccounts, availableList, selectedAccounts, selectedList,
                                              false);
        // The one-item actions start disabled, while the all-items actions stay enabled until a
        // setter sets them from the list size.
        addOneAction.setEnabled(false);
        final JButton addOneButton = new JButton(addOneAction);
        addAllAction = new ListTransferAction(new StringResource(this.context, addAllKey).toString(),
                                              availableAccounts, availableList, selectedAccounts, selectedList, true);
        final JButton addAllButton = new JButton(addAllAction);
        removeOneAction = new ListTransferAction(new StringResource(this.context, removeOneKey).toString(),
                                                 selectedAccounts, selectedList, availableAccounts,
                                                 availableList, false);
        removeOneAction.setEnabled(false);
        final JButton removeOneButton = new JButton(removeOneAction);
        removeAllAction = new ListTransferAction(new StringResource(this.context, removeAllKey).toString(),
                                                 selectedAccounts, selectedList, availableAccounts,
                                                 availableList, true);
        final JButton removeAllButton = new JButton(removeAllAction);
        // Widths are made equal before the buttons are placed, so the column of four buttons lines
        // up.
        UITools.makeSameWidth(new JComponent[] {addOneButton, addAllButton, removeOneButton, removeAllButton});
        buttonsPanel.addLine(addOneButton);
        buttonsPanel.addLine(addAllButton);
        buttonsPanel.addLine(removeOneButton);
        buttonsPanel.addLine(removeAllButton);
        contentPanel.add(buttonsPanel, buttonPanelConstraints());
        
        // Both listeners receive the panel itself rather than single components.
        availableList.addListSelectionListener(new ReportSelectionListener(this));
        selectedList.addListSelectionListener(new SelectionButtonUpdater(this));
        
        title = new StringResource(this.context, titleKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        formPanel.setHeader(title, description);
        // A flag that was true on entry ends false; a flag that was false is left as it is.
        if (flag) {
            Event.flag = !Event.flag;
        }
    }
    
    /**
     * The two row-1 lists have weight 1 on both axes at columns 0 and 2, so extra width is split
     * evenly between them. The button panel at column 1 has no weight and keeps its preferred
     * size.
     */
    private GridBagConstraints availableListConstraints() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }
    
    private GridBagConstraints selectedListConstraints() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 1;
        // The 12-pixel left inset separates this column from the button column; every cell in
        // columns 1 and 2 uses the same inset.
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }
    
    private GridBagConstraints buttonPanelConstraints() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }
    
    private GridBagConstraints availableLabelConstraints() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }
    
    private GridBagConstraints selectedLabelConstraints() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }
    
    private GridBagConstraints emptyLabelConstraints() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }
    
    /**
     * toArray fills a new Account array of exact size; an element that is not an Account makes it
     * throw ArrayStoreException.
     */
    public Account[] getAvailableAccounts() {
        return (Account[])availableAccounts.toArray(new Account[availableAccounts.size()]);
    }
    
    /**
     * Replaces the contents rather than merging; duplicates in the argument are kept, and a null
     * array throws NullPointerException from Arrays.asList. The JList gets a fresh array copy, so
     * later changes to availableAccounts show only after setListData runs again. An empty array
     * gives size 0 and disables addAll.
     */
    public void setAvailableAccounts(Account[] accounts) {
        availableAccounts.clear();
        availableAccounts.addAll(Arrays.asList(accounts));
        availableList.setListData(availableAccounts.toArray(new Object[availableAccounts.size()]));
        addAllAction.setEnabled(availableAccounts.size() > 0);
    }
    
    public Account[] getSelectedAccounts() {
        return (Account[])selectedAccounts.toArray(new Account[selectedAccounts.size()]);
    }
    
    public void setSelectedAccounts(Account[] accounts) {
        selectedAccounts.clear();
        selectedAccounts.addAll(Arrays.asList(accounts));
        selectedList.setListData(selectedAccounts.toArray(new Object[selectedAccounts.size()]));
        removeAllAction.setEnabled(selectedAccounts.size() > 0);
    }
    
    /**
     * Any selection, including none, is accepted, so this step always passes its check.
     */
    public boolean isCorrect() {
        return true;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String toString() {
        return title;
    }
    
    /**
     * Package-level accessors, one per private field, so the fields stay private.
     */
    static JList availableListOf(AccountSelectionPanel panel) {
        return panel.availableList;
    }
    
    static Action addOneActionOf(AccountSelectionPanel panel) {
        return panel.addOneAction;
    }
    
    static List availableAccountsOf(AccountSelectionPanel panel) {
        return panel.availableAccounts;
    }
    
    static Action addAllActionOf(AccountSelectionPanel panel) {
        return panel.addAllAction;
    }
    
    static JList selectedListOf(AccountSelectionPanel panel) {
        return panel.selectedList;
    }
    
    static Action removeOneActionOf(AccountSelectionPanel panel) {
        return panel.removeOneAction;
    }
    
    static List selectedAccountsOf(AccountSelectionPanel panel) {
        return panel.selectedAccounts;
    }
    
    static Action removeAllActionOf(AccountSelectionPanel panel) {
        return panel.removeAllAction;
    }
    
    /**
     * Only a one-char input is changed here, XORed with 31. decodeString then XORs position 0 with
     * 43, so that char ends XORed with 31 ^ 43 = 52. Inputs of any other length pass through
     * unchanged.
     */
    private static char[] toXorChars(String key) {
        final char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 31;
        }
        return chars;
    }
    
    // XORs each char with a five-step repeating key
    private static String decodeString(char[] chars) {
        // The key cycles on p % 5 through 43, 78, 53, 46, 31, so position 7 uses 53. The array is
        // changed in place, and intern returns one shared instance per distinct result.
        for (int p = 0, n = chars.length; n > p; p++) {
            chars[p] ^= p % 5 == 0 ? 43 : (p % 5 == 1 ? 78 : (p % 5
                    == 2 ? 53 : (p % 5 == 3 ? 46 : 31)));
        }
        return new String(chars).intern();
    }
}
