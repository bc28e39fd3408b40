/*
 * Panel that lists groups in a sortable single-selection table, with add, edit, delete and assign
 * actions offered both as buttons and in a popup menu. The constructor binds itself to the context
 * for two event classes named in its string table, then loads the groups at once by passing itself
 * a MessageEvent carrying its own name. handleServiceEvent reloads the table through
 * GroupLoadDialog when an event's message equals this panel's name, and handle fills a GroupEvent
 * for this name with the groups currently in the model. destroy unbinds the same two classes, so
 * this panel keeps receiving events until it is called.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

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

public final class ViewFlags extends ReportsPanelBase implements GroupsEventHandler, ServiceEventHandler4 {
    private final GroupTableModel groupModel;
    private final JTable table;

    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    private final Action refreshAction;
    private static final Icon icon;
    /**
     * Class objects cached here on first use by the null-check expressions that call classForName.
     */
    static Class resourceClass;
    static Class contextEventClass;
    static Class groupEventClass;
    public static boolean enabledFlag;
    /**
     * Read by index: [0] is the panel's text, [1] and [3] name the two bound event classes, and
     * [2] and [4] are BorderLayout constraints.
     */
    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public ViewFlags(EventContext context, String name) {
        super(context, name);
        boolean flag = enabledFlag;
        groupModel = new GroupTableModel(this.context);
        table = new JTable();
        addAction = new AddGroupAction(this.context, name, groupModel);
        editAction = new EditGroupAction(this.context, name, table, groupModel);
        // Edit, delete and the GroupAssignAction held in refreshAction start disabled because no
        // row is selected yet.
        editAction.setEnabled(false);
        deleteAction = new DeleteGroupAction(this.context, name, table, groupModel);
        deleteAction.setEnabled(false);
        refreshAction = new GroupAssignAction(this.context, table, name, groupModel);
        refreshAction.setEnabled(false);

        initTable();

        // The inherited tabs get one tab whose title is this panel's toString text.
        tabs.addTab(toString(), createTablePanel());
        add(createButtonPanel(), strings[2]);

        // Binding happens before the initial load below, so events fired while the groups load
        // already reach this panel.
        this.context.bind(contextEventClass == null ? (contextEventClass = classForName(strings[3])) : contextEventClass, this);
        this.context.bind(groupEventClass == null ? (groupEventClass = classForName(strings[1])) : groupEventClass, this);

        // Passing this panel's own name makes the name check in handleServiceEvent pass, which
        // triggers the first load.
        handleServiceEvent(new MessageEvent(this.context, this.name));
        if (Event.toggleFlag) {
            enabledFlag = !flag;
        }
    }

    public void handle(GroupEvent event) {
        // Events for panels with other names are ignored, since several panels of this class can
        // share one context.
        if (!event.getName().equals(name)) {
            return;
        }

        // Answers the request by putting the model's current groups into the event.
        event.setGroups(groupModel.getGroups());
    }

    public void handleServiceEvent(MessageEvent event) {
        if (!event.getMessage().equals(name)) {
            return;
        }

        // On any Throwable, setGroups is never reached, so the table keeps its previous groups and
        // the error is fired as an ErrorEvent instead.
        try {
            GroupLoadDialog loadDialog = new GroupLoadDialog(context, name);
            Group[] groups = loadDialog.fetch().getGroups();
            groupModel.setGroups(groups);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    public void showMenu(Component component, int x, int y) {
        // A new menu is built on each call; its items wrap the same Action objects as the buttons,
        // so their enabled state and text match.
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem item = new JMenuItem(addAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(item);

        item = new JMenuItem(editAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(item);

        item = new JMenuItem(deleteAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(item);

        popupMenu.addSeparator();

        item = new JMenuItem(refreshAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(item);

        popupMenu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public void destroy() {
        // Unbinds the same two classes the constructor bound, resolving them through the same
        // cache.
        context.unbind(contextEventClass == null ? (contextEventClass = classForName(strings[3])) : contextEventClass, this);
        context.unbind(groupEventClass == null ? (groupEventClass = classForName(strings[1])) : groupEventClass, this);
    }

    public String toString() {
        return strings[0];
    }

    static {
        // Runs once when the class loads; if classForName fails, the class fails to initialise
        // with NoClassDefFoundError.
        icon = new ImageIcon((resourceClass == null ? (resourceClass = classForName(decodeString(toXorChars("")))) : resourceClass).getResource(decodeString(toXorChars(""))), "");
    }

    private void initTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // TableSorter wraps groupModel, so once sorted, view row indexes can differ from model
        // indexes; that is why the actions receive both the table and the model.
        table.setModel(new TableSorter(groupModel, table.getTableHeader()));
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), strings[4]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JButton[] buttons = new JButton[]{
                new JButton(addAction),
                new JButton(editAction),
                new JButton(deleteAction)
        };
        JPanel typePanel = UITools.createButtonsPanel(buttons, 2);

        JButton[] actionButtons = new JButton[]{
                new JButton(refreshAction)
        };
        JPanel actionPanel = UITools.createButtonsPanel(actionButtons, 0);

        // Places the assign button's panel left of the add/edit/delete panel, anchored west, with
        // a 12 px empty top border.
        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{actionPanel, typePanel}, GridBagConstraints.WEST, false);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError with the original as
     * its cause, so the method can be called inside field expressions and the static initialiser.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * These static accessors let other classes in the package reach the private table and actions.
     */
    static JTable getTable(ViewFlags viewFlags) {
        return viewFlags.table;
    }

    static Action getEditAction(ViewFlags viewFlags) {
        return viewFlags.editAction;
    }

    static Action getDeleteAction(ViewFlags viewFlags) {
        return viewFlags.deleteAction;
    }

    static Action getRefreshAction(ViewFlags viewFlags) {
        return viewFlags.refreshAction;
    }

    /**
     * Only an input of exactly one char is changed, by XOR with 5; other lengths come back
     * unchanged in a fresh array.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 5;
        }
        return cs;
    }

    // Restores an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] cs) {
        int length = cs.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 5;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning returns the pooled instance, so equal constants share one String object.
        return new String(cs).intern();
    }
}
