/*
 * Builds a report panel listing the triggers of one domain's event service. The triggers are found
 * at construction by looking up that service's descriptor, and an empty array is used when there
 * is none. They are shown in a single-selection table with buttons beneath it, beside a second tab
 * holding a ClassTablePanel, with two more actions in a bottom button row and a popup menu. The
 * triggers exist both in the table model and in the triggers field, and loadTriggers and
 * saveTriggers copy between the two. Package-level static accessors return the table and the
 * actions that start disabled.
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

public final class TriggerListPanel extends ReportsPanelBase {
    /**
     * These class caches start null and are filled on first use through loadClass, then reused on
     * later lookups.
     */
    static Class ownerClass;
    static Class eventServiceDescriptorClass;

    private static final String iconPath = decrypt(toKeyChars(""));

    private static final String[] strings = new String[] {
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))
    };

    /**
     * Static initializers run in textual order, so this must stay below iconPath, or getResource
     * would be passed null. The class loader of the class loaded into ownerClass is used to find
     * the icon resource.
     */
    private static final Icon icon =
            new ImageIcon((ownerClass == null ? (ownerClass = loadClass(decrypt(toKeyChars(""))))
                    : ownerClass).getClassLoader().getResource(iconPath), "");

    /**
     * This copy is separate from the model's own array. It changes only when the constructor runs
     * or loadTriggers is called.
     */
    private Trigger[] triggers;
    private final TriggerTableModel triggerModel;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;
    private final Action viewAction;
    private final Action enableAction;
    private final Action disableAction;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private final ClassTablePanel triggerEventsPanel;

    /**
     * The model is built from the triggers found for serverDescriptor. The table must exist before
     * the actions that take it are created.
     */
    public TriggerListPanel(EventContext context, DomainDescriptor serverDescriptor) {
        super(context, serverDescriptor.getName());

        triggers = findTriggers(serverDescriptor);
        triggerModel = new TriggerTableModel(this.context, triggers);
        table = new JTable(triggerModel);
        addAction = new ApplyEventServicesAction(this.context, this);
        editAction = new ControllerAction3(this.context, this);
        removeAction = new MoveUpAction(this.context, table, true);
        viewAction = new MoveDownAction(this.context, table, true);
        enableAction = new TriggerAction(this.context, table);
        disableAction = new CopyTriggerAction(this.context, table);
        // disableAction, moveUpAction and moveDownAction start disabled. The SelectionEnabler set
        // up in configureTable is given this panel, and the static accessors below expose exactly
        // these three actions and the table.
        disableAction.setEnabled(false);
        moveUpAction = new TriggerEditAction(this.context, table);
        moveUpAction.setEnabled(false);
        moveDownAction = new DeleteTriggerAction(this.context, table);
        moveDownAction.setEnabled(false);
        triggerEventsPanel = new ClassTablePanel(this.context);

        configureTable();
        layoutTabs();
    }

    /**
     * Reads from the model, not from the triggers field, so edits made through the table are
     * included.
     */
    public Trigger[] getTriggers() {
        return triggerModel.getTriggers();
    }

    /**
     * Copies the model's current array into the field.
     */
    public void loadTriggers() {
        triggers = triggerModel.getTriggers();
    }

    /**
     * Pushes the field's array back into the model, replacing what the model holds.
     */
    public void saveTriggers() {
        triggerModel.setTriggers(triggers);
    }

    /**
     * A new popup is built on each call. Its items share addAction and editAction with the bottom
     * buttons, so Swing keeps their enabled state and text in step with those buttons.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popup = new JPopupMenu();

        JMenuItem removeMenuItem = new JMenuItem(addAction);
        removeMenuItem.setFont(removeMenuItem.getFont().deriveFont(Font.PLAIN));
        popup.add(removeMenuItem);

        JMenuItem edit = new JMenuItem(editAction);
        edit.setFont(edit.getFont().deriveFont(Font.PLAIN));
        popup.add(edit);

        popup.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[2];
    }

    /**
     * Reordering is disabled so the column order stays fixed. The model must have at least four
     * columns, or getColumn(3) throws.
     */
    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new DefaultServicePanel());
        table.getColumnModel().getColumn(3).setCellRenderer(new DefaultNamedPanel());
        table.getSelectionModel().addListSelectionListener(new SelectionEnabler(this));
    }

    /**
     * The descriptor is found by the class named in strings[3], which is cached after its first
     * load. Returning an empty array when none is found means the model never receives null.
     */
    private Trigger[] findTriggers(DomainDescriptor serverDescriptor) {
        EventServiceDescriptor eventServiceDescriptor =
                (EventServiceDescriptor) serverDescriptor.findServiceDescriptor(eventServiceDescriptorClass == null
                        ? (eventServiceDescriptorClass = loadClass(strings[3])) : eventServiceDescriptorClass);
        return eventServiceDescriptor != null ? eventServiceDescriptor.getTriggers()
                : new Trigger[0];
    }

    /**
     * The first tab holds the table panel. The layout constraint from strings[0] is the same one
     * createTablePanel uses for its button row.
     */
    private void layoutTabs() {
        tabs.addTab(toString(), createTablePanel());
        tabs.addTab(triggerEventsPanel.toString(), triggerEventsPanel);
        add(createMenuButtonsPanel(), strings[0]);
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());
        JScrollPane tableScroller = new JScrollPane(table);
        tablePanel.add(tableScroller, strings[1]);
        tablePanel.add(createTableButtonsPanel(), strings[0]);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        return tablePanel;
    }

    /**
     * enableAction, disableAction, moveUpAction and moveDownAction form one button group, and
     * removeAction and viewAction form the other. Both groups are joined in a single horizontal
     * panel.
     */
    private JPanel createTableButtonsPanel() {
        JButton[] topButtons = new JButton[] {
                new JButton(enableAction),
                new JButton(disableAction),
                new JButton(moveUpAction),
                new JButton(moveDownAction)
        };
        JPanel topButtonsPanel = UITools.createButtonsPanel(topButtons, 2);

        JButton[] bottomButtons = new JButton[] {
                new JButton(removeAction),
                new JButton(viewAction)
        };
        JPanel bottomButtonsPanel = UITools.createButtonsPanel(bottomButtons, 0);

        JPanel buttonsPanel =
                UITools.createHorizontalPanel(new JComponent[] { bottomButtonsPanel, topButtonsPanel },
                        17, false);
        // EmptyBorder takes top, left, bottom, right, so this adds 12 pixels above the buttons
        // only.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private JPanel createMenuButtonsPanel() {
        JButton[] buttons = new JButton[] {
                new JButton(addAction),
                new JButton(editAction)
        };
        JPanel buttonsPanel = UITools.createButtonsPanel(buttons, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException as its
     * cause. Being an Error, it needs no throws clause, so static initializers can call this
     * method.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * These static accessors give package code access to private fields of a given panel without
     * adding public getters.
     */
    static JTable getTable(TriggerListPanel panel) {
        return panel.table;
    }

    static Action getDisableAction(TriggerListPanel panel) {
        return panel.disableAction;
    }

    static Action getMoveUpAction(TriggerListPanel panel) {
        return panel.moveUpAction;
    }

    static Action getMoveDownAction(TriggerListPanel panel) {
        return panel.moveDownAction;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toKeyChars(String s) {
        // Only a one-character string is changed here, and every other string passes through
        // unchanged.
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }

        return chars;
    }

    // Decodes the characters in place with a repeating five-value XOR key.
    private static String decrypt(char[] chars) {
        // The array is rewritten in place, with the key chosen by the position modulo 5. For
        // example, index 8 gives 8 % 5 = 3 and uses the case 3 key. The interned result is shared
        // with any equal string.
        char[] decrypted = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            char ch = decrypted[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 113;
                    break;
            }
            decrypted[i] = (char) (ch ^ key);
        }

        return new String(decrypted).intern();
    }
}
