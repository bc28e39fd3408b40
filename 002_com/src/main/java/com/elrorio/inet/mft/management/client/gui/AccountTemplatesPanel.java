/*
 * Builds a toolbar page for one named service. It holds a single-selection, sortable JTable over
 * an AccountTableModel, with five action buttons below it. The constructor wires each action to
 * the table or model, lays out the panel and binds this listener to two event classes on the
 * shared EventContext. It then loads the accounts at once through onTemplatesLoaded. Both event
 * handlers ignore events for any other service name. unregister undoes the two binds made in the
 * constructor.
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

final class AccountTemplatesPanel extends ContextPanel implements AccountEventListener, ToolbarPage {

    /**
     * Service name used as the filter in both event handlers and handed to every action.
     */
    private final String name;
    private final AccountTableModel templateModel;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    private final Action moveUpAction;
    private final Action moveDownAction;

    public AccountTemplatesPanel(EventContext context, String name, AccountTemplateTableModel templates) {
        super(context);

        this.name = name;
        templateModel = new AccountTableModel(this.context);
        table = new JTable(templateModel);
        addAction = new ChangePasswordAction(this.context, name, templateModel, templates);
        editAction = new EditAccountAction(this.context, name, table, templateModel);
        // Edit, delete and move-down start disabled. The TableSelectionHandler added in
        // configureTable receives this panel, and the static accessors below hand these actions to
        // it.
        editAction.setEnabled(false);
        deleteAction = new DeleteAccountAction(this.context, name, table, templateModel);
        deleteAction.setEnabled(false);
        moveUpAction = new StatisticsRefreshAction(this.context, name, templateModel);
        moveDownAction = new ConfirmedLoginAction(this.context, name, table, templateModel);
        moveDownAction.setEnabled(false);
        configureTable();
        layoutPanel();
        // Each event class is loaded by name on first use and cached in a static field shared by
        // all panels. A missing class surfaces as NoClassDefFoundError from this constructor.
        this.context.bind(templateEventClass == null ? (templateEventClass = loadClass(labels[4])) : templateEventClass, this);
        this.context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(labels[3])) : serviceEventClass, this);
        // Triggers the first load by building a ServiceCleanup event with this panel's own name,
        // so the name check in onTemplatesLoaded passes.
        onTemplatesLoaded(new ServiceCleanup(this.context, this.name));
    }

    public void onTemplatesQuery(AccountLoader event) {
        // Answers the query with the model's current accounts, but only when the event names this
        // service.
        if (!event.getServiceName().equals(name)) return;
        event.setAccounts(templateModel.getAccounts());
    }

    public void onTemplatesLoaded(ServiceCleanup event) {
        if (!event.getServiceName().equals(name)) return;
        try {
            // The load task's results replace both the account list and the quota map. Any
            // Throwable from the task or the model is reported as an ErrorEvent and does not
            // propagate, including out of the constructor.
            AccountsLoadTask task = new AccountsLoadTask(context, name).startAndWait();
            templateModel.setAccounts(task.getAccounts());
            templateModel.setQuotas(task.getAccountMap());
        } catch (Throwable exception) {
            new ErrorEvent(context, exception, true).fire();
        }
    }

    public Action getAddAction() {
        return addAction;
    }

    public Action getMoveUpAction() {
        return moveUpAction;
    }

    public String getTitle() {
        // The page title is the same text toString returns.
        return toString();
    }

    public String toString() {
        return labels[0];
    }

    public void unregister() {
        // Uses the same lazy cache as the constructor, so unbind receives the same Class objects
        // that were bound.
        context.unbind(templateEventClass == null ? (templateEventClass = loadClass(labels[4])) : templateEventClass, this);
        context.unbind(serviceEventClass == null ? (serviceEventClass = loadClass(labels[3])) : serviceEventClass, this);
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // From here the table reads rows through the TableSorter wrapper, so its row order can
        // differ from templateModel's order.
        table.setModel(new TableSorter(templateModel, table.getTableHeader()));
        // Needs a model with at least three columns; otherwise getColumn throws.
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        table.getSelectionModel().addListSelectionListener(new TableSelectionHandler(this));
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        // labels[1] and labels[2] are passed as the BorderLayout constraints for the table area
        // and the button area.
        add(createTablePanel(), labels[1]);
        add(createButtonsPanel(), labels[2]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // The table panel reuses labels[1] as the constraint for its scroll pane inside the inner
        // BorderLayout.
        panel.add(new JScrollPane(table), labels[1]);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel left = UITools.createButtonsPanel(
                new JButton[]{new JButton(addAction), new JButton(editAction), new JButton(deleteAction)},
                2
        );
        JPanel right = UITools.createButtonsPanel(
                new JButton[]{new JButton(moveUpAction), new JButton(moveDownAction)},
                0
        );
        // The group holding moveUpAction and moveDownAction is passed first, and the add, edit and
        // delete group second.
        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{right, left}, 17, false);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Wraps a failed lookup in NoClassDefFoundError with the original cause. Callers then need no
     * checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Accessors used by the table selection handler.
    static JTable getTable(AccountTemplatesPanel panel) {
        return panel.table;
    }

    static Action getEditAction(AccountTemplatesPanel panel) {
        return panel.editAction;
    }

    static Action getDeleteAction(AccountTemplatesPanel panel) {
        return panel.deleteAction;
    }

    static Action getMoveDownAction(AccountTemplatesPanel panel) {
        return panel.moveDownAction;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x3f;
        return c;
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++)
            c[i] ^= i % 5 == 0 ? 103 : i % 5 == 1 ? 48 : i % 5 == 2 ? 61 : i % 5 == 3 ? 102 : 63;
        return new String(c).intern();
    }

    /**
     * Index 0 is the title, 1 and 2 are layout constraints, and 3 and 4 are class names given to
     * loadClass.
     */
    private static final String[] labels = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Stay null until the first bind or unbind call in any instance, then hold the loaded Class.
     */
    static Class templateEventClass;
    static Class serviceEventClass;

}
