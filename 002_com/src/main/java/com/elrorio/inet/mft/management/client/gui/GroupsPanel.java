/*
 * Shows one service's groups in a sortable, single-selection table, with add, edit, delete and
 * assign actions offered both as buttons and in a popup menu. The constructor builds the actions
 * and table, adds the tab and the button row, and binds the panel to the event context under two
 * listener classes. It then loads the groups at once through onRefresh. Refresh and populate
 * events count only when their service name matches this panel's. destroy removes both bindings,
 * and static accessors give other classes in the package the table and three of the actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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

public final class GroupsPanel extends AbstractServicePanel implements GroupsListener, ServiceNode {

    /**
     * Loaded once in the static block from a resource of a class looked up by name.
     */
    private static final Icon ICON;

    private final GroupTableModel model = new GroupTableModel(context);
    private final JTable table = new JTable();

    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    private final Action clearAction;

    /**
     * Filled lazily by lookupClass the first time each is needed and then reused, so bind and
     * unbind in the constructor and destroy use the same Class objects.
     */
    static Class resourceClass;
    static Class primaryBindingClass;
    static Class secondaryBindingClass;

    private static final String[] strings = {
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
    };

    static {
        ICON = new ImageIcon((resourceClass == null ? (resourceClass = lookupClass(decodeStrings(toCharArrayKey("")))) : resourceClass)
                .getResource(decodeStrings(toCharArrayKey(""))), "");
    }

    public GroupsPanel(EventContext context, String name) {
        super(context, name);
        // Edit, delete and assign start disabled because the table starts with no row selected.
        // The selection listener receives this panel and can reach them through the static
        // accessors.
        addAction = new AddGroupAction(this.context, name, model);
        editAction = new EditGroupAction(this.context, name, table, model);
        editAction.setEnabled(false);
        deleteAction = new DeleteGroupAction(this.context, name, table, model);
        deleteAction.setEnabled(false);
        clearAction = new AssignGroupAction(this.context, table, name, model);
        clearAction.setEnabled(false);
        configureTable();
        tabbedPane.addTab(toString(), createScrollPanel());
        add(createButtonPanel(), strings[4]);
        // destroy must unbind these two classes, or the context keeps sending events to a panel
        // that is gone.
        this.context.bind(primaryBindingClass == null ? (primaryBindingClass = lookupClass(strings[3])) : primaryBindingClass, this);
        this.context.bind(secondaryBindingClass == null ? (secondaryBindingClass = lookupClass(strings[2])) : secondaryBindingClass, this);
        // Loads the first data through the refresh path, using a ServiceCleanup built with this
        // panel's own service name so that the name check passes.
        onRefresh(new ServiceCleanup(this.context, this.serviceName));
    }

    public void onPopulateRequest(GroupsRequest event) {
        if (!event.getServiceName().equals(this.serviceName)) {
            return;
        }
        // Fills the request with the model's current groups; requests for other services are left
        // to the panels that own them.
        event.setGroups(model.getGroups());
    }

    public void onRefresh(ServiceCleanup event) {
        if (!event.getServiceName().equals(this.serviceName)) {
            return;
        }

        try {
            // The group list is fetched on the calling thread. Any Throwable, errors included, is
            // reported as an ErrorEvent, and the model keeps its previous groups.
            Group[] groups = new GroupListTask(context, this.serviceName).execute().getGroups();
            model.setGroups(groups);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Builds a new menu on each call. The items share the panel's Action objects, so their enabled
     * state follows the buttons, and their fonts are set to plain.
     */
    public void showMenu(Component component, int xCoord, int yCoord) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem addMenuItem = new JMenuItem(addAction);
        addMenuItem.setFont(addMenuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(addMenuItem);
        JMenuItem editMenuItem = new JMenuItem(editAction);
        editMenuItem.setFont(editMenuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(editMenuItem);
        JMenuItem deleteMenuItem = new JMenuItem(deleteAction);
        deleteMenuItem.setFont(deleteMenuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(deleteMenuItem);
        popupMenu.addSeparator();
        JMenuItem assignMenuItem = new JMenuItem(clearAction);
        assignMenuItem.setFont(assignMenuItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(assignMenuItem);
        popupMenu.show(component, xCoord, yCoord);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return ICON;
    }

    public void destroy() {
        context.unbind(primaryBindingClass == null ? (primaryBindingClass = lookupClass(strings[3])) : primaryBindingClass, this);
        context.unbind(secondaryBindingClass == null ? (secondaryBindingClass = lookupClass(strings[2])) : secondaryBindingClass, this);
    }

    public String toString() {
        // This fixed string is both the tab title and the node text returned by getText.
        return strings[0];
    }

    private void configureTable() {
        // Only one row can be selected, so edit, delete and assign each act on a single group.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The table shows the model through a TableSorter, so the order of rows on screen can
        // differ from the order in the model.
        table.setModel(new TableSorter(model, table.getTableHeader()));
        table.getSelectionModel().addListSelectionListener(new GroupTableSelectionListener(this));
    }

    private JComponent createScrollPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(addAction),
                        new JButton(editAction),
                        new JButton(deleteAction)
                },
                2
        );
        JPanel clearButtonPanel = UITools.createButtonsPanel(new JButton[]{new JButton(clearAction)}, 0);
        JPanel featurePanel = UITools.createHorizontalPanel(
                new JComponent[]{clearButtonPanel, buttonPanel},
                17,
                false
        );
        // A 12-pixel top gap keeps the button row apart from the table.
        featurePanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return featurePanel;
    }

    // Resolves a class by name, reporting a missing class as NoClassDefFoundError.
    static Class lookupClass(String className) {
        // Turns ClassNotFoundException into an unchecked error, keeping the cause, so the static
        // initializer, the constructor and destroy can resolve classes without catch blocks.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static accessors let other classes in the package reach the private table and actions of a
     * given panel.
     */
    static JTable getTable(GroupsPanel panel) {
        return panel.table;
    }

    static Action getEditAction(GroupsPanel panel) {
        return panel.editAction;
    }

    static Action getDeleteAction(GroupsPanel panel) {
        return panel.deleteAction;
    }

    static Action getClearAction(GroupsPanel panel) {
        return panel.clearAction;
    }

    // Prepares a scrambled string constant for decoding.
    private static char[] toCharArrayKey(String s) {
        // A one-character string gets an extra XOR with 0x46 before decoding. Other lengths are
        // returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // Reverses the XOR scrambling of a string constant with a five-value key.
    private static String decodeStrings(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index mod 5, repeating every
        // five characters, which reverses the scrambling. The result is interned.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
