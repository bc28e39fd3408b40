/*
 * Builds the tabbed editor for one domain. It holds a table of the domain's service descriptors
 * that match four lazily loaded classes, and four configuration panels, with actions to add,
 * remove, edit, execute and save. The constructor selects the descriptors, builds the panels,
 * table and actions, lays out the tabs, and then binds itself to the event context for two event
 * classes; destroy unbinds those same two before calling the base class. reload copies the table
 * model's descriptors into the kept array and updates the panels, while save writes the kept array
 * back into the model and reloads the panel fields. handleAccess denies requests for services the
 * table already lists.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;


import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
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

public final class DomainPanel extends ReportsPanelBase implements StringValueEventHandler, ServiceAccessHandler {
    /**
     * Decoded once in the static block and used as the resource name for the icon.
     */
    private static final String iconResource;
    private static final Icon icon;

    /**
     * Kept apart from the table model: reload overwrites it from the model, and save pushes it
     * back into the model.
     */
    private ServiceDescriptor[] serviceDescriptors;
    private final FtpConfigPanel ftpConfigPanel;
    private final SftpConfigurationPanel sftpConfigPanel;
    private final HttpConfigurationPanel httpConfigPanel;
    private final WebDavConfigPanel webDavConfigPanel;
    private final ServiceTableModel serviceTableModel;
    private final JTable serviceTable;
    private final Action executeAction;
    private final Action saveAction;
    private final Action addAction;
    private final Action deleteAction;
    private final Action editAction;

    /**
     * Class caches, each loaded by name on first use and reused afterwards.
     */
    static Class iconOwnerClass;
    static Class ftpServiceClass;
    static Class sftpServiceClass;
    static Class httpServiceClass;
    static Class webDavServiceClass;
    static Class serviceEventClass;
    static Class configurationEventClass;

    /**
     * Ten decoded strings read by position. 0 and 1 are the constraints used to add the button
     * rows and the table's scroll pane, 2 is the panel text, 3 is the access-denied message, 4 and
     * 5 name the bound event classes, and 6 to 9 name the service descriptor classes.
     */
    private static final String[] labels;

    static {
        // All ten entries are filled into a local array before the final field is assigned.
        String[] strings = new String[10];
        iconResource = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        labels = strings;
        // The icon resource is looked up through the class whose name is decoded here, so that
        // class must be loadable when DomainPanel initialises.
        icon = new ImageIcon((iconOwnerClass == null
                ? (iconOwnerClass = loadClass(xorDecode(toXorChars(""))))
                : iconOwnerClass).getResource(iconResource), "");
    }

    public DomainPanel(EventContext context, DomainDescriptor descriptor) throws Throwable {
        super(context, descriptor.getName());
        // Only descriptors of these four classes are kept. The array passes them in the order
        // labels 7, 8, 6, 9.
        serviceDescriptors = descriptor.findServiceDescriptors(new Class[]{
                ftpServiceClass == null ? (ftpServiceClass = loadClass(labels[7])) : ftpServiceClass,
                sftpServiceClass == null ? (sftpServiceClass = loadClass(labels[8])) : sftpServiceClass,
                httpServiceClass == null ? (httpServiceClass = loadClass(labels[6])) : httpServiceClass,
                webDavServiceClass == null ? (webDavServiceClass = loadClass(labels[9])) : webDavServiceClass});
        Configuration[] configurations = descriptor.getConfigurations();
        // Every configuration panel receives the same configurations array taken from the
        // descriptor.
        ftpConfigPanel = new FtpConfigPanel(this.context, configurations);
        sftpConfigPanel = new SftpConfigurationPanel(this.context, configurations);
        httpConfigPanel = new HttpConfigurationPanel(this.context, configurations);
        webDavConfigPanel = new WebDavConfigPanel(this.context, configurations);
        serviceTableModel = new ServiceTableModel(this.context, serviceDescriptors);
        serviceTable = new JTable(serviceTableModel);
        // Add, delete and edit all act on serviceTable. Delete and edit start disabled, and
        // configureTable attaches a ButtonEnablingListener, given this panel, to the table's
        // selection model.
        addAction = new RemoveServiceAction2(this.context, serviceTable);
        deleteAction = new RemoveServiceAction(this.context, serviceTable);
        deleteAction.setEnabled(false);
        editAction = new EditServiceAction(this.context, serviceTable);
        editAction.setEnabled(false);
        executeAction = new ExecuteAction(this.context, this);
        saveAction = new DescriptorsSaveAction(this.context, this);
        // This must run after the table and all actions exist, because the tabs and button rows
        // wrap those fields.
        configureTable();
        buildTabs();
        // Binding comes last, so events reach the panel only once it is fully built.
        this.context.bind(serviceEventClass == null ? (serviceEventClass = loadClass(labels[5])) : serviceEventClass, this);
        this.context.bind(configurationEventClass == null
                ? (configurationEventClass = loadClass(labels[4])) : configurationEventClass, this);
    }

    public void onServiceEvent(StringValueEvent event) {
        // Snapshot of ControlFlags.flag; a nonzero value changes how the loop below exits.
        int flag = ControlFlags.flag;
        ServiceInfo[] serviceInfos = serviceTableModel.getItems();

        // The event's value is set to this panel's item name at the first row whose service
        // matches the event's name. When flag is nonzero, the loop stops after the first row
        // whether or not it matched. An empty table leaves the event unchanged.
        for (int i = 0; i < serviceInfos.length; i++) {
            if (serviceInfos[i].matches(event.getName())) {
                event.setValue(getItemName());
                return;
            }
            if (flag != 0) {
                break;
            }
        }
    }

    public void handleAccess(ServiceRequest request) {
        // With flag zero, the first check that denies the request ends the method. With flag
        // nonzero, later checks still run and may set the denial again.
        int flag = ControlFlags.flag;
        ServiceDescriptor descriptor = request.getServiceDescriptor();

        // An FTP descriptor is denied when the table already holds a service with the same host
        // and port.
        if ((descriptor instanceof FtpServiceDescriptor) &&
                serviceTableModel.containsHostPort(((FtpServiceDescriptor) descriptor).getHost(), ((FtpServiceDescriptor) descriptor).getPort())) {
            request.setDenied(new PermissionException(labels[3]));
            if (flag == 0) {
                return;
            }
        }

        // The same host-and-port check as above, applied to SFTP descriptors.
        if ((descriptor instanceof SftpServiceDescriptor) &&
                serviceTableModel.containsHostPort(((SftpServiceDescriptor) descriptor).getHost(), ((SftpServiceDescriptor) descriptor).getPort())) {
            request.setDenied(new PermissionException(labels[3]));
            if (flag == 0) {
                return;
            }
        }

        // HTTP descriptors are denied only when the request comes from this panel's own table and
        // the model already contains that exact descriptor.
        if ((descriptor instanceof HttpServiceDescriptor) &&
                (serviceTable == request.getComponent()) && serviceTableModel.containsDescriptor(descriptor)) {
            request.setDenied(new PermissionException(labels[3]));
        }
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        return serviceTableModel.getDescriptors();
    }

    public Configuration[] getConfigurations() {
        // Four entries in a fixed order: FTP, SFTP, HTTP, WebDAV panel configurations.
        Configuration[] configurations = new Configuration[4];
        configurations[0] = ftpConfigPanel.getConfiguration();
        configurations[1] = sftpConfigPanel.getConfiguration();
        configurations[2] = httpConfigPanel.buildConfiguration();
        configurations[3] = webDavConfigPanel.buildConfiguration();
        return configurations;
    }

    public void reload() {
        // The model's current descriptors become the kept copy, and then each configuration panel
        // is updated through its own update method.
        serviceDescriptors = serviceTableModel.getDescriptors();
        ftpConfigPanel.updateConfiguration();
        sftpConfigPanel.updateConfiguration();
        httpConfigPanel.refreshConfiguration();
        webDavConfigPanel.refresh();
    }

    public void save() {
        // Restores the model from the kept copy, undoing table edits made since the last reload,
        // and then reloads each panel's fields.
        serviceTableModel.setDescriptors(serviceDescriptors);
        ftpConfigPanel.loadFields();
        sftpConfigPanel.loadFields();
        httpConfigPanel.populateFields();
        webDavConfigPanel.populateFields();
    }

    public boolean isInputValid() {
        // Only the FTP and SFTP panels are validated. && stops at the first false, so the SFTP
        // panel is not checked when the FTP check fails.
        return ftpConfigPanel.validateFields() && sftpConfigPanel.validateInput();
    }

    public void showMenu(Component component, int x, int y) {
        // A fresh popup is built on every call. Its items share the execute and save actions with
        // the button row, so enabled state stays in step.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(executeAction);
        // Forces the menu item font to plain style.
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menuItem = new JMenuItem(saveAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public void destroy() {
        // Must mirror the constructor's two bindings, or the context keeps a reference to this
        // panel after it is destroyed.
        context.unbind(serviceEventClass == null ? (serviceEventClass = loadClass(labels[5])) : serviceEventClass, this);
        context.unbind(configurationEventClass == null
                ? (configurationEventClass = loadClass(labels[4])) : configurationEventClass, this);
        super.destroy();
    }

    public String toString() {
        return labels[2];
    }

    private void configureTable() {
        // Column 0 gets minimum and preferred widths of 10 pixels and column 1 gets 50. getColumn
        // throws if the model has fewer than two columns.
        serviceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceTable.setIntercellSpacing(new Dimension(0, 0));
        serviceTable.getTableHeader().setReorderingAllowed(false);
        serviceTable.getColumnModel().getColumn(0).setMinWidth(10);
        serviceTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        serviceTable.getColumnModel().getColumn(1).setMinWidth(50);
        serviceTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        serviceTable.getSelectionModel().addListSelectionListener(new ButtonEnablingListener(this));
    }

    private void buildTabs() {
        // The services tab comes first, then the four configuration panels, each titled by its own
        // toString. The execute/save row is added to this panel itself, outside the tabs.
        tabs.addTab(toString(), createServicesTab());
        tabs.addTab(ftpConfigPanel.toString(), ftpConfigPanel);
        tabs.addTab(sftpConfigPanel.toString(), sftpConfigPanel);
        tabs.addTab(httpConfigPanel.toString(), httpConfigPanel);
        tabs.addTab(webDavConfigPanel.toString(), webDavConfigPanel);
        add(createMenuButtonsPanel(), labels[0]);
    }

    private JComponent createServicesTab() {
        JPanel servicesPanel = new JPanel(new BorderLayout());
        servicesPanel.add(new JScrollPane(serviceTable), labels[1]);
        servicesPanel.add(createTableButtonsPanel(), labels[0]);
        servicesPanel.setBorder(UITools.createRecommendedBorder());
        return servicesPanel;
    }

    private JPanel createTableButtonsPanel() {
        // Each button wraps the shared action, so enabling or disabling an action updates its
        // button too.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{
                new JButton(addAction), new JButton(deleteAction),
                new JButton(editAction)
        }, 2);
        // The 12-pixel top inset separates the button row from the content above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private JPanel createMenuButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{
                new JButton(executeAction), new JButton(saveAction)
        }, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    static Class loadClass(String name) {
        // Wraps the checked exception in a NoClassDefFoundError that keeps the cause, so the field
        // initialisers and constructor need no try block.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(ex));
        }
    }

    // Accessors used by the table selection listener.
    static JTable getServiceTable(DomainPanel panel) {
        return panel.serviceTable;
    }

    static Action getDeleteAction(DomainPanel panel) {
        return panel.deleteAction;
    }

    static Action getEditAction(DomainPanel panel) {
        return panel.editAction;
    }

    private static char[] toXorChars(String s) {
        // Only a one-character input gets this extra fixed mask before xorDecode.
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x74;
        return c;
    }

    // Decodes a string constant XOR-ed with a repeating five-value key.
    private static String xorDecode(char[] c) {
        int len = c.length;
        // The key slot is i % 5, so the pattern repeats every five characters. The result is
        // interned.
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 116;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c).intern();
    }
}
