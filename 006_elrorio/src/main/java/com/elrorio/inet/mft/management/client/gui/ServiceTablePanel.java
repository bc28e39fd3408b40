/*
 * Lists the accounts of one group, identified by title, in a sortable single-selection table with
 * add, edit, remove, refresh and reset buttons. The constructor builds the model and actions,
 * configures the table, lays out the panel and binds itself to two event classes on the context.
 * It then loads the list at once by calling its own handler with a MessageEvent carrying its
 * title. handleServiceEvent reloads accounts and quotas for that title, and accountsRequested
 * answers with the model's current accounts. unbindEvents detaches from the same two event
 * classes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ErrorEvent;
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

final class ServiceTablePanel extends ContextPanel implements AccountsListener, ServiceEventHandler4 {
    private final String title;
    /**
     * The model rows are filled only by handleServiceEvent. Every action receives this unwrapped
     * model, even after the table switches to a sorter.
     */
    private final AccountTableModel model;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;
    private final Action refreshAction;
    private final Action resetAction;

    public ServiceTablePanel(EventContext context, String title, AccountTemplateTableModel templates) {
        super(context);
        this.title = title;
        // this.context is already set by the superclass constructor, and every collaborator below
        // receives it.
        model = new AccountTableModel(this.context);
        table = new JTable(model);
        addAction = new SetPasswordAction(this.context, title, model, templates);
        editAction = new EditAccountAction(this.context, title, table, model);
        // Edit, remove and reset start disabled because no row is selected yet. Add and refresh
        // stay enabled.
        editAction.setEnabled(false);
        removeAction = new DeleteAccountAction(this.context, title, table, model);
        removeAction.setEnabled(false);
        refreshAction = new RefreshStatisticsAction(this.context, title, model);
        resetAction = new DeleteServiceAccountAction(this.context, title, table, model);
        resetAction.setEnabled(false);
        configureTable();
        layoutPanel();
        // Both event classes are resolved by name and cached in static fields shared by all
        // panels. unbindEvents resolves them the same way, so it detaches exactly what was bound
        // here.
        this.context.bind(refreshEventClass == null ? (refreshEventClass = ServiceTablePanel.loadClass(decodedStrings[3])) : refreshEventClass, this);
        this.context.bind(selectionEventClass == null ? (selectionEventClass = ServiceTablePanel.loadClass(decodedStrings[2])) : selectionEventClass, this);
        // This initial load runs after binding and after layout, so the table is filled before the
        // panel is shown.
        handleServiceEvent(new MessageEvent(this.context, this.title));
    }

    public void accountsRequested(AccountsEvent event) {
        // Requests for other groups are ignored, so several panels can share one context, each
        // answering only for its own title.
        if (!event.getGroupName().equals(title)) return;
        event.setAccounts(model.getAccounts());
    }

    public void handleServiceEvent(MessageEvent event) {
        // Only messages equal to this panel's title trigger a reload. If the task throws, the
        // model keeps its previous rows and the error is fired as an ErrorEvent.
        if (!event.getMessage().equals(title)) return;
        try {
            AccountListTask task = new AccountListTask(context, title).execute();
            model.setAccounts(task.getAccounts());
            model.setQuotas(task.getAccountMap());
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    public Action getAddAction() {
        return addAction;
    }

    public Action getRefreshAction() {
        return refreshAction;
    }

    public String getDisplayName() {
        return toString();
    }

    public String toString() {
        // Returns a fixed string that is the same for every panel, not the title. getDisplayName
        // uses it too.
        return decodedStrings[4];
    }

    public void unbindEvents() {
        context.unbind(refreshEventClass == null ? (refreshEventClass = ServiceTablePanel.loadClass(decodedStrings[3])) : refreshEventClass, this);
        context.unbind(selectionEventClass == null ? (selectionEventClass = ServiceTablePanel.loadClass(decodedStrings[2])) : selectionEventClass, this);
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // After this line the table shows a TableSorter wrapping the model. The actions were built
        // earlier with the table and the raw model.
        table.setModel(new TableSorter(model, table.getTableHeader()));
        // Column 2 is narrowed. The model must have at least three columns, or getColumn throws
        // ArrayIndexOutOfBoundsException.
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        // The listener receives this panel and can reach the table and the three
        // selection-dependent actions through the static accessors below.
        table.getSelectionModel().addListSelectionListener(new SelectionEnablingListener(this));
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        // These are BorderLayout constraints. Index 0 is also used inside createTablePanel, so the
        // scroll pane fills its wrapper the same way the wrapper fills this panel.
        add(createTablePanel(), decodedStrings[0]);
        add(createButtonPanel(), decodedStrings[1]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), decodedStrings[0]);
        // Sets a 12-pixel empty margin above, left and right of the table, and none below, where
        // the button row sits.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{
                new JButton(addAction), new JButton(editAction), new JButton(removeAction)
        }, 2);
        JPanel panel2 = UITools.createButtonsPanel(new JButton[]{
                new JButton(refreshAction), new JButton(resetAction)
        }, 0);
        // panel2, holding refresh and reset, comes before panel, holding add, edit and remove, in
        // the row built here.
        JPanel container = UITools.createHorizontalPanel(new JComponent[]{panel2, panel}, 17, false);
        container.setBorder(UITools.createRecommendedBorder());
        return container;
    }
    /**
     * Null until first use in the constructor or in unbindEvents, then shared by all instances.
     */
    static Class refreshEventClass;
    static Class selectionEventClass;

    /**
     * Static accessors that give other classes in the package the table and the three
     * selection-dependent actions without exposing the private fields.
     */
    static JTable getTable(ServiceTablePanel panel) {
        return panel.table;
    }

    static Action getEditAction(ServiceTablePanel panel) {
        return panel.editAction;
    }

    static Action getRemoveAction(ServiceTablePanel panel) {
        return panel.removeAction;
    }

    static Action getResetAction(ServiceTablePanel panel) {
        return panel.resetAction;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause kept, then throws
     * everything through rethrow so no throws clause is needed.
     */
    static Class loadClass(String name) {
    	try {
    		try {
    			return Class.forName(name);
    		} catch (ClassNotFoundException exception) {
    			throw new NoClassDefFoundError().initCause(exception);
    		}
    	} catch (Throwable throwable) {
    		throw rethrow(throwable);
    	}
    }
    private final static String[] decodedStrings;

    static {
        // Five entries: two layout constraints, two event class names and the display string,
        // filled before any instance exists.
        String strings[] = new String[5];
        strings[0] = decodeString(encodeChars(""));
        strings[1] = decodeString(encodeChars(""));
        strings[2] = decodeString(encodeChars(""));
        strings[3] = decodeString(encodeChars(""));
        strings[4] = decodeString(encodeChars(""));
        decodedStrings = strings;
    }
    /**
     * Only a one-character input is XORed, with the value of the last key slot.
     */
    private static char[] encodeChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x68;
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char chars[]) {
        int length = chars.length;
        char replacement[] = chars;
        for (int i = 0; length > i; i++) {
            char pos = replacement[i];
            switch (i % 5) {
                case 0: // '\0'
                    pos ^= 0x19;
                    break;

                case 1: // '\001'
                    pos ^= 0x50;
                    break;

                case 2: // '\002'
                    pos ^= 0x10;
                    break;

                case 3: // '\003'
                    pos ^= 0x2e;
                    break;

                default:
                    pos ^= 0x68;
                    break;
            }
            replacement[i] = pos;
        }

        return (new String(replacement)).intern();
    }

    /**
     * The erased cast lets a checked exception escape undeclared. The return type allows "throw
     * rethrow(t)" at call sites.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    	throw (T)throwable;
    }

}
