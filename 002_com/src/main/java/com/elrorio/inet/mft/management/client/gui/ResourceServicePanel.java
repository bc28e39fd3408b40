/*
 * Service panel listing a domain's resource descriptors in a sortable, single-selection table,
 * with add, edit, refresh and remove actions offered as buttons and in a popup menu. The
 * constructor creates the domain-specific actions, builds the table and layout, and binds the
 * panel on the context for a listener class. It then fills the model from the domain's resource
 * service descriptor. While bound, the panel answers ResourceLister events for its own domain with
 * the model's current descriptors; destroy unbinds it.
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

public final class ResourceServicePanel extends AbstractServicePanel
    implements ResourceListerListener {
    /**
     * Field initializers run after the superclass constructor, so the inherited context is set.
     * removeAction shares this table and model.
     */
    private final ResourceTableModel model = new ResourceTableModel(context);
    private final JTable table = new JTable();
    private final Action removeAction = new ConnectResourceAction(context, table, model);
    private final Action addAction;
    private final Action editAction;
    private final Action refreshAction;

    /**
     * Classes loaded by name on first use and cached here for later calls.
     */
    static Class resourceClass;
    static Class bindingClass;
    static Class serviceDescriptorClass;

    private static final Icon ICON;

    static {
        // The icon image is looked up as a resource relative to a class loaded by name; the second
        // argument is the icon's description.
        ICON = new ImageIcon((resourceClass == null ? (resourceClass = classForName(decode(toChars("")))) : resourceClass)
                .getResource(decode(toChars(""))), "");
    }

    public ResourceServicePanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());

        // These three actions need the domain name, so they are built in the constructor rather
        // than as field initializers.
        addAction = new ProcessResourcesAction(this.context, descriptor.getName(), model);
        editAction = new EditResourceAction(this.context, descriptor.getName(), table, model);
        refreshAction = new ResourceDeleteAction(this.context, descriptor.getName(), table, model);
        // The table gets its sorter and column widths before the layout wraps it in a scroll pane.
        initTable();
        layoutPanel();

        // Registers this panel for the bound class. destroy unbinds it with the same cached class.
        this.context.bind(bindingClass == null ? (bindingClass = classForName(strings[1])) : bindingClass, this);

        // The model is filled last, from the domain's resource service descriptor or with an empty
        // array.
        model.setDescriptors(getResourceDescriptors(descriptor));
    }

    public void onDescriptorChanged(ResourceLister event) {
        // Events for other domains pass through untouched.
        if (!event.getDomainName().equals(getDomainName())) {
            return;
        }
        // The model's current list is handed back through the event object.
        event.setDescriptors(model.getDescriptors());
    }

    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        // Each menu item is built from an action, so it shares that action's text and enabled
        // state; only the font is changed to plain.
        JMenuItem i = new JMenuItem(addAction);

        i.setFont(i.getFont().deriveFont(Font.PLAIN));
        menu.add(i);
        i = new JMenuItem(editAction);
        i.setFont(i.getFont().deriveFont(Font.PLAIN));
        menu.add(i);

        i = new JMenuItem(refreshAction);
        i.setFont(i.getFont().deriveFont(Font.PLAIN));
        menu.add(i);


        // A separator divides the remove item from the other three.
        menu.addSeparator();

        i = new JMenuItem(removeAction);
        i.setFont(i.getFont().deriveFont(Font.PLAIN));
        menu.add(i);

        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return ICON;
    }

    public void destroy() {
        // Uses the same cached class as the constructor's bind, so the registration made there is
        // removed.
        context.unbind(bindingClass == null ? (bindingClass = classForName(strings[1])) : bindingClass, this);
    }

    public String toString() {
        return strings[2];
    }

    private void initTable() {
        // Single selection means at most one row is selected at a time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        // The sorter wraps the model, so selected view rows must be mapped to model rows before
        // the model is indexed.
        table.setModel(new TableSorter(model, table.getTableHeader()));

        // Columns 0 and 2 are narrowed to a minimum and preferred width of 10; the other columns
        // keep their defaults.
        table.getColumnModel().getColumn(0).setMinWidth(10);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);

        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);

        // Selection changes go to a listener that holds this panel.
        table.getSelectionModel().addListSelectionListener(new ResourceSelectionListener(this));
    }

    private void layoutPanel() {
        // Remove, edit and refresh start disabled, while add stays enabled.
        removeAction.setEnabled(false);
        editAction.setEnabled(false);
        refreshAction.setEnabled(false);

        // tabbedPane comes from the base class; this panel adds one tab titled with toString.
        tabbedPane.addTab(toString(), createTablePanel());
        add(createButtonPanel(), strings[4]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // Add, edit and refresh form one button group, and remove forms the other, placed first in
        // the horizontal panel.
        JPanel buttonsPane1 = UITools.createButtonsPanel(new JButton[]{
            new JButton(addAction),
            new JButton(editAction),
            new JButton(refreshAction)
        }, 2);

        JPanel buttonsPane2 = UITools.createButtonsPanel(new JButton[]{
            new JButton(removeAction)
        }, 0);

        JPanel buttons = UITools.createHorizontalPanel(new JComponent[]{buttonsPane2,
                buttonsPane1}, 17, false);

        // 12 pixels of empty space separate the buttons from the table above.
        buttons.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return buttons;
    }

    private ResourceDescriptor[] getResourceDescriptors(DomainDescriptor descriptor) {
        ResourceDescriptor[] descriptors;
        // Finds the domain's service descriptor by class and casts the result to
        // ResourceServiceDescriptor.
        ResourceServiceDescriptor svcDescriptor = (ResourceServiceDescriptor) descriptor.findServiceDescriptor(
                serviceDescriptorClass == null
                        ? (serviceDescriptorClass = classForName(strings[3])) : serviceDescriptorClass);

        if (svcDescriptor != null) {
            descriptors = svcDescriptor.getDescriptors();
        } else {
            // A domain without that service yields an empty array, so the model is never given
            // null from here.
            descriptors = new ResourceDescriptor[0];
        }
        return descriptors;
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as
     * cause, so lookups can sit in expressions and the static block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static accessors give same-package code access to a given panel's private table and actions.
     */
    static JTable getTable(ResourceServicePanel panel) {
        return panel.table;
    }

    static Action getRemoveAction(ResourceServicePanel panel) {
        return panel.removeAction;
    }

    static Action getEditAction(ResourceServicePanel panel) {
        return panel.editAction;
    }

    static Action getRefreshAction(ResourceServicePanel panel) {
        return panel.refreshAction;
    }

    // Restores a string constant stored in scrambled form.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets XOR 4 here and 0x26 in decode, a net mask of 0x22.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            // Index % 5 picks the mask. For example, index 5 wraps back to case 0, 0x26.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x26;
                    break;
                case 1:
                    chars[i] ^= 0x36;
                    break;
                case 2:
                    chars[i] ^= 0x4e;
                    break;
                case 3:
                    chars[i] ^= 0x13;
                    break;
                case 4:
                    chars[i] ^= 0x04;
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Five entries, read by position 0 to 4: scroll-pane and button-panel placement, the bound
     * class, the service descriptor class and the panel's text.
     */
    private static final String[] strings = new String[]{
    decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}
