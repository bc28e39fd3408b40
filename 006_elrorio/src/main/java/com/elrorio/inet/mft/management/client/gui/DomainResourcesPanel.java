/*
 * Shows a domain's resource descriptors in a sortable, single-selection table, with add, edit,
 * remove and refresh actions offered both as buttons and as a popup menu. The constructor wires
 * all four actions to the same table and ResourceTableModel, binds this panel in the event context
 * under a class loaded by name, and fills the model from the domain's resource service descriptor.
 * handle answers ResourcesEvents that carry this panel's name by supplying the model's current
 * descriptors, and destroy removes the binding again. Edit, remove and refresh start disabled, and
 * MonitorSelectionListener reaches the table and those actions through the static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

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

public final class DomainResourcesPanel extends ReportsPanelBase implements ResourcesListener {

    /**
     * Shared by all four actions and wrapped by the TableSorter, so view row indexes can differ
     * from model indexes.
     */
    private final ResourceTableModel resourceModel;
    private final JTable table;
    private final Action refreshAction;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;

    /**
     * Loaded during class initialization. loadClass turns a missing class into
     * NoClassDefFoundError, so that failure surfaces when the class is first used.
     */
    private static final Icon icon = new ImageIcon(loadClass(unscramble(scramble(""))).getResource(unscramble(scramble(""))), "");

    /**
     * The actions are created before configureTable and addTab because addTab disables three of
     * them and the button panel wraps all four. The model is filled last, once the table is set
     * up.
     */
    public DomainResourcesPanel(EventContext eventContext, DomainDescriptor domain) {
        super(eventContext, domain.getName());
        this.resourceModel = new ResourceTableModel(this.context);
        this.table = new JTable();
        this.refreshAction = new ConnectResourceAction(this.context, table, resourceModel);
        this.addAction = new ResourceTransferAction(this.context, domain.getName(), resourceModel);
        this.editAction = new EditDescriptorAction(this.context, domain.getName(), table, resourceModel);
        this.removeAction = new ResourceDeleteAction(this.context, domain.getName(), table, resourceModel);
        configureTable();
        addTab();
        // Registers for events under the named class. destroy unbinds with the same class, so the
        // two calls must stay paired.
        this.context.bind(loadClass(strings[1]), this);
        resourceModel.setDescriptors(getResourceDescriptors(domain));
    }

    /**
     * Events for other names are ignored. For a matching name, the model's current descriptors are
     * written into the event for the sender to read.
     */
    public void handle(ResourcesEvent resourcesEvent) {
        if (!resourcesEvent.getName().equals(getName())) {
            return;
        }
        resourcesEvent.setDescriptors(resourceModel.getDescriptors());
    }

    /**
     * Builds a new popup on each call. Its items reuse the same Action objects as the buttons, so
     * enabled state and labels match.
     */
    public void showMenu(Component referenceComponent, int xpos, int ypos) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem addItem = new JMenuItem(addAction);
        addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(addItem);
        JMenuItem editItem = new JMenuItem(editAction);
        editItem.setFont(editItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(editItem);
        JMenuItem removeItem = new JMenuItem(removeAction);
        removeItem.setFont(removeItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(removeItem);
        // Separates the three editing items from refresh.
        popupMenu.addSeparator();
        JMenuItem refreshItem = new JMenuItem(refreshAction);
        refreshItem.setFont(refreshItem.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(refreshItem);
        popupMenu.show(referenceComponent, xpos, ypos);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public void destroy() {
        context.unbind(loadClass(strings[1]), this);
    }

    /**
     * Also serves as the tab title and as getText.
     */
    public String toString() {
        return strings[0];
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        // setModel recreates the columns from the new model when auto-creation is on, so the
        // column widths below must be set after this call.
        table.setModel(new TableSorter(resourceModel, table.getTableHeader()));

        // Columns 0 and 2 get a minimum and preferred width of 10 pixels.
        table.getColumnModel().getColumn(0).setMinWidth(10);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);

        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);

        table.getSelectionModel().addListSelectionListener(new MonitorSelectionListener(this));
    }

    private void addTab() {
        // Add stays enabled. The other three wait for MonitorSelectionListener to enable them once
        // a row is selected.
        refreshAction.setEnabled(false);
        editAction.setEnabled(false);
        removeAction.setEnabled(false);

        tabs.addTab(toString(), createTablePanel());
        add(createButtonPanel(), strings[2]);
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 12));
        tablePanel.add(new JScrollPane(table), strings[3]);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        return tablePanel;
    }

    private JPanel createButtonPanel() {
        JPanel workstationsButtons = UITools.createButtonsPanel(new JButton[]{
            new JButton(addAction),
            new JButton(editAction),
            new JButton(removeAction)
        }, 2);

        JPanel refreshButton = UITools.createButtonsPanel(new JButton[]{
            new JButton(refreshAction)
        }, 0);

        JPanel buttonPanel = UITools.createHorizontalPanel(new JComponent[]{refreshButton, workstationsButtons}, 17, false);
        // Adds 12 pixels of space above the buttons to separate them from the table.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return buttonPanel;
    }

    /**
     * Looks up the service descriptor by class. When the domain has none, it returns an empty
     * array so the model gets zero rows instead of null.
     */
    private ResourceDescriptor[] getResourceDescriptors(DomainDescriptor domainDescriptor) {
        ResourceServiceDescriptor resourceDescriptor = (ResourceServiceDescriptor) domainDescriptor.findServiceDescriptor(loadClass(strings[4]));
        if (resourceDescriptor == null) {
            return new ResourceDescriptor[]{};
        }
        return resourceDescriptor.getDescriptors();
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
     * cause, so callers need no checked handler.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError();
            ncdfe.initCause(e);
            throw ncdfe;
        }
    }

    // Accessors used by the table selection listener.
    static JTable getTable(DomainResourcesPanel panel) {
        return panel.table;
    }

    static Action getRefreshAction(DomainResourcesPanel panel) {
        return panel.refreshAction;
    }

    static Action getEditAction(DomainResourcesPanel panel) {
        return panel.editAction;
    }

    static Action getRemoveAction(DomainResourcesPanel panel) {
        return panel.removeAction;
    }

    // Strings are stored XOR-masked and decoded on class initialization.
    private static char[] scramble(String value) {
        // Only a one-character input gets this extra XOR with 72 before unscramble. Longer inputs
        // are returned as they are.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 72;
        }
        return chars;
    }

    private static String unscramble(final char[] value) {
        // XORs each character in place with a five-entry key chosen by index mod 5. For example,
        // index 3 uses the key 43.
        for (int i = 0, length = value.length; i < length; i++) {
            value[i] ^= (i % 5 == 0 ? 124 : (i % 5 == 1 ? 77 : (i % 5 == 2 ? 1 : (i % 5 == 3 ? 43 : 72))));
        }
        return new String(value).intern();
    }

    /**
     * Entry 0 is the tab title, 1 and 4 are class names, and 2 and 3 are layout constraints.
     */
    private static final String[] strings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };
}
