/*
 * Edits the workflow triggers of one domain's event service in a tabbed panel, with a trigger
 * table tab and a log tab. The triggers field holds the last committed array while the table model
 * holds the working copy. commitChanges copies the model into the field and discardChanges
 * restores the model from it. Copy, edit and delete actions start disabled; a selection listener
 * given this panel reaches them, and the table, through the static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class TriggerPanel extends AbstractServicePanel {

    private static final String iconPath;

    /**
     * The icon is loaded once at class load and is shared by every panel.
     */
    private static final Icon icon;

    private Trigger[] triggers;

    private final TriggerTableModel tableModel;
    private final JTable table;

    private final Action saveAction;
    private final Action closeAction;

    private final Action moveUpAction;
    private final Action moveDownAction;
    private final Action addAction;

    private final Action copyAction;
    private final Action editAction;
    private final Action deleteAction;

    private final TriggerLogPanel logPanel;

    /**
     * Cached Class objects: each one is looked up by name on first use and reused afterwards.
     */
    static Class panelClass;
    static Class eventServiceClass;
    private static final String[] strings;

    static {
        String[] ss = new String[4];
        iconPath = xorToString(toXorChars(""));
        ss[0] = xorToString(toXorChars(""));
        ss[1] = xorToString(toXorChars(""));
        ss[2] = xorToString(toXorChars(""));
        ss[3] = xorToString(toXorChars(""));
        strings = ss;
        // The icon resource is resolved through the class loader of a class found by name, and
        // that class is cached in panelClass. A failed lookup surfaces as NoClassDefFoundError
        // during class initialization.
        icon = new ImageIcon((panelClass == null
                ? (panelClass = classForName(xorToString(toXorChars(""))))
                : panelClass).getClassLoader().getResource(iconPath), "");
    }

    public TriggerPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
                // The same array becomes both the committed snapshot and the initial content of
                // the model, so nothing is pending until the table is edited.
                triggers = loadTriggers(descriptor);
                tableModel = new TriggerTableModel(this.context, triggers);
                table = new JTable(tableModel);
        
                saveAction = new SaveEventTriggersAction(this.context, this);
                closeAction = new CloseAction2(this.context, this);
        
                moveUpAction = new MoveUpAction2(this.context, table, true);
                moveDownAction = new MoveDownAction(this.context, table, true);
        
                addAction = new TriggerAction(this.context, table);
        
                copyAction = new CopyTriggerAction(this.context, table);
                // These three actions act on a selected row, so they start disabled until a
                // selection exists.
                copyAction.setEnabled(false);
                editAction = new EditTriggerAction(this.context, table);
                editAction.setEnabled(false);
                deleteAction = new DeleteTriggerAction(this.context, table);
                deleteAction.setEnabled(false);
        
                logPanel = new TriggerLogPanel(this.context);
                configureTable();
                layoutTabs();
    }

    /**
     * Returns the model's current working triggers, including any uncommitted edits.
     */
    public Trigger[] getTriggers() {
        return tableModel.getTriggers();
    }

    public void commitChanges() {
        triggers = tableModel.getTriggers();
    }

    public void discardChanges() {
        tableModel.setTriggers(triggers);
    }

    /**
     * The popup offers save and close, with plain-font items; a new menu is built on each call.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem saveItem = new JMenuItem(saveAction);
        saveItem.setFont(saveItem.getFont().deriveFont(Font.PLAIN));
        menu.add(saveItem);
        JMenuItem closeItem = new JMenuItem(closeAction);
        closeItem.setFont(closeItem.getFont().deriveFont(Font.PLAIN));
        menu.add(closeItem);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[3];
    }

    /**
     * Column reordering is disabled so that view columns 1 and 3 stay aligned with the model
     * columns that receive the custom renderers. The model must supply at least four columns.
     */
    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new NamedResourcePanel());
        table.getColumnModel().getColumn(3).setCellRenderer(new TitledPanelDefault());
        table.getSelectionModel().addListSelectionListener(new TriggerSelectionListener(this));
    }

    /**
     * A domain without an event service yields an empty array, so the table starts empty rather
     * than null.
     */
    private Trigger[] loadTriggers(DomainDescriptor descriptor) {
        EventServiceDescriptor eventServiceDescriptor =
                (EventServiceDescriptor) descriptor.findServiceDescriptor(eventServiceClass == null ? (eventServiceClass = classForName(strings[2])) : eventServiceClass);
        return eventServiceDescriptor != null ? eventServiceDescriptor.getTriggers() : new Trigger[0];
    }

    /**
     * The first tab is titled with this panel's own toString. The save and close buttons are added
     * to the panel itself, outside the tabs.
     */
    private void layoutTabs() {
        tabbedPane.addTab(toString(), createTriggersPanel());
        tabbedPane.addTab(logPanel.toString(), logPanel);
        add(createMenuButtons(), strings[1]);
    }

    private JComponent createTriggersPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), strings[0]);
        panel.add(createTriggerButtons(), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * The move buttons are placed before the manage buttons in one horizontal panel, with a
     * 12-pixel empty border above them.
     */
    private JPanel createTriggerButtons() {
        JPanel managePanel =
                UITools.createButtonsPanel(
                        new JButton[]{
                                new JButton(addAction),
                                new JButton(copyAction),
                                new JButton(editAction),
                                new JButton(deleteAction)
                        },
                        2);
        JPanel orderPanel =
                UITools.createButtonsPanel(
                        new JButton[]{
                                new JButton(moveUpAction),
                                new JButton(moveDownAction)
                        },
                        0);
        JPanel buttonsPanel =
                UITools.createHorizontalPanel(new JComponent[]{orderPanel, managePanel}, 17, false);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private JPanel createMenuButtons() {
        JPanel menuButtonsPanel =
                UITools.createButtonsPanel(
                        new JButton[]{
                                new JButton(saveAction),
                                new JButton(closeAction)
                        },
                        2);
        menuButtonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return menuButtonsPanel;
    }

    /**
     * ClassNotFoundException is rethrown as NoClassDefFoundError, with the original exception as
     * its cause, so callers need no checked exception.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Accessors for the table and the selection-dependent actions.
    static JTable getTable(TriggerPanel panel) {
        return panel.table;
    }

    static Action getCopyAction(TriggerPanel panel) {
        return panel.copyAction;
    }

    static Action getEditAction(TriggerPanel panel) {
        return panel.editAction;
    }

    static Action getDeleteAction(TriggerPanel panel) {
        return panel.deleteAction;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s) {
        // Only a one-character input has its char XORed with a constant; longer inputs pass
        // through unchanged to xorToString.
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x3c;
        }
        return cs;
    }

    // Second step: XORs the characters with a repeating five-value key.
    private static String xorToString(char[] cs) {
        // The array is modified in place. The key depends on the position modulo 5; for example,
        // index 5 gives 5 % 5 = 0 and so uses the first key.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 60;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
