package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.AccessRequest;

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

public final class DomainServicesPanel extends AbstractServicePanel implements DescriptorListener, TabItem {
    private final FtpConfigurationPanel firstConfigPanel;
    private final SftpConfigurationPanel secondConfigPanel;
    private final HttpConfigurationPanel thirdConfigPanel;
    private final WebDavConfigPanel fourthConfigPanel;
    private final ServiceDescriptorTableModel serviceModel;
    private final JTable table;
    private final Action addAction;
    private final Action removeAction;
    private final Action upAction;
    private final Action downAction;
    private final Action deleteAction;
    private ServiceDescriptor[] services;

    private static String fromChars(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            chars[index] = (char) (chars[index] ^
                    (char) (index % 5 == 0 ? '\u003c' :
                            index % 5 == 1 ? '\u0073' :
                                    index % 5 == 2 ? '\u000e' :
                                            index % 5 == 3 ? '\u0001' : '?'));
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 63);
        }
        return chars;
    }

    public DomainServicesPanel(EventContext eventContext, DomainDescriptor descriptor) throws Throwable {
        super(eventContext, descriptor.getName());
        Class[] serviceClasses = new Class[]{descriptorClass2 == null ? (descriptorClass2 = DomainServicesPanel.loadClass(texts[8])) : descriptorClass2,
                descriptorClass3 == null ? (descriptorClass3 = DomainServicesPanel.loadClass(texts[5])) : descriptorClass3,
                descriptorClass4 == null ? (descriptorClass4 = DomainServicesPanel.loadClass(texts[7])) : descriptorClass4,
                descriptorClass1 == null ? (descriptorClass1 = DomainServicesPanel.loadClass(texts[6])) : descriptorClass1};
        this.services = descriptor.findServiceDescriptors(serviceClasses);
        Configuration[] configurations = descriptor.getConfigurations();
        this.firstConfigPanel = new FtpConfigurationPanel(this.context, configurations);
        this.secondConfigPanel = new SftpConfigurationPanel(this.context, configurations);
        this.thirdConfigPanel = new HttpConfigurationPanel(this.context, configurations);
        this.fourthConfigPanel = new WebDavConfigPanel(this.context, configurations);
        this.serviceModel = new ServiceDescriptorTableModel(this.context, this.services);
        this.table = new JTable(this.serviceModel);
        this.upAction = new ServiceUpAction(this.context, this.table);
        this.downAction = new ServiceDownAction(this.context, this.table);
        this.downAction.setEnabled(false);
        this.deleteAction = new ServiceDeleteAction(this.context, this.table);
        this.deleteAction.setEnabled(false);
        this.addAction = new ServiceAddAction(this.context, this);
        this.removeAction = new ServiceRemoveAction(this.context, this);
        this.configureTable();
        this.setupTabs();
        Class firstListenerType = firstListenerClass == null? (firstListenerClass = DomainServicesPanel.loadClass(texts[3])): firstListenerClass;
        this.context.bind(firstListenerType, this);
        Class secondListenerType = secondListenerClass == null? (secondListenerClass = DomainServicesPanel.loadClass(texts[4])): secondListenerClass;
        this.context.bind(secondListenerType, this);
    }

    public void onDescriptorEvent(KeyAliasValidator handleDescriptorEvent) {
        int flag = PanelFlags.flag;
        ServiceEntry[] entries = this.serviceModel.getItems();
        int n = 0;
        while (n < entries.length) {
            if (entries[n].matches(handleDescriptorEvent.getDescriptor())) {
                handleDescriptorEvent.setServiceDescriptors(this.getServiceDescriptors());
                return;
            }
            ++n;
            if (flag != 0) {
                return;
            }
        }
    }

    public void denyIfRestricted(AccessRequest serviceDescriptor) {
        int flag = PanelFlags.flag;
        ServiceDescriptor service = serviceDescriptor.getDescriptor();
        if (service instanceof FtpServiceDescriptor && this.serviceModel.matchesHostPort(((FtpServiceDescriptor) service).getHost(), ((FtpServiceDescriptor) service).getPort())) {
            serviceDescriptor.setDenied(new PermissionException(texts[9]));
            if (flag == 0) return;
        }
        if (service instanceof SftpServiceDescriptor && this.serviceModel.matchesHostPort(((SftpServiceDescriptor) service).getHost(), ((SftpServiceDescriptor) service).getPort())) {
            serviceDescriptor.setDenied(new PermissionException(texts[9]));
            if (flag == 0) return;
        }
        if (service instanceof HttpServiceDescriptor) {
            if (this.table == serviceDescriptor.getSource()) {
                if (this.serviceModel.containsDescriptor(service)) {
                    serviceDescriptor.setDenied(new PermissionException(texts[9]));
                }
            }
        }
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        return this.serviceModel.getDescriptors();
    }

    public Configuration[] getConfigurations() {
        Configuration[] configurations = new Configuration[]{this.firstConfigPanel.buildConfiguration(), this.secondConfigPanel.buildConfiguration(), this.thirdConfigPanel.buildConfiguration(), this.fourthConfigPanel.buildConfiguration()};
        return configurations;
    }

    public void refresh() {
        this.services = this.serviceModel.getDescriptors();
        this.firstConfigPanel.loadFields();
        this.secondConfigPanel.loadFields();
        this.thirdConfigPanel.loadFields();
        this.fourthConfigPanel.loadFields();
    }

    public void save() {
        this.serviceModel.setDescriptors(this.services);
        this.firstConfigPanel.restoreFields();
        this.secondConfigPanel.restoreFields();
        this.thirdConfigPanel.restoreFields();
        this.fourthConfigPanel.restoreFields();
    }

    public boolean isInputValid() {
        if (this.firstConfigPanel.validateFields()) {
            if (this.secondConfigPanel.validateFields()) return true;
        }
        return false;
    }

    public void showMenu(Component component, int n, int n2) {
        JPopupMenu jPopupMenu = new JPopupMenu();
        JMenuItem jMenuItem = new JMenuItem(this.addAction);
        jMenuItem.setFont(jMenuItem.getFont().deriveFont(0));
        jPopupMenu.add(jMenuItem);
        JMenuItem jMenuItem2 = new JMenuItem(this.removeAction);
        jMenuItem2.setFont(jMenuItem2.getFont().deriveFont(0));
        jPopupMenu.add(jMenuItem2);
        jPopupMenu.show(component, n, n2);
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public void destroy() {
        Class firstListenerType = firstListenerClass == null? (firstListenerClass = DomainServicesPanel.loadClass(texts[3])): firstListenerClass;
        this.context.unbind(firstListenerType, this);
        Class secondListenerType = secondListenerClass == null? (secondListenerClass = DomainServicesPanel.loadClass(texts[4])): secondListenerClass;
        this.context.unbind(secondListenerType, this);
        super.destroy();
    }

    public String toString() {
        return texts[2];
    }

    private void configureTable() {
        this.table.getSelectionModel().setSelectionMode(0);
        this.table.setIntercellSpacing(new Dimension(0, 0));
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.getColumnModel().getColumn(0).setMinWidth(10);
        this.table.getColumnModel().getColumn(0).setPreferredWidth(10);
        this.table.getColumnModel().getColumn(1).setMinWidth(50);
        this.table.getColumnModel().getColumn(1).setPreferredWidth(50);
        this.table.getSelectionModel().addListSelectionListener(new ServiceSelectionListener(this));
    }

    private void setupTabs() {
        this.tabbedPane.addTab(this.toString(), this.createTablePanel());
        this.tabbedPane.addTab(this.firstConfigPanel.toString(), this.firstConfigPanel);
        this.tabbedPane.addTab(this.secondConfigPanel.toString(), this.secondConfigPanel);
        this.tabbedPane.addTab(this.thirdConfigPanel.toString(), this.thirdConfigPanel);
        this.tabbedPane.addTab(this.fourthConfigPanel.toString(), this.fourthConfigPanel);
        this.add(this.createMenuButtons(), texts[0]);
    }

    private JComponent createTablePanel() {
        JPanel jPanel = new JPanel(new BorderLayout());
        String string = texts[1];
        Object jScrollPane = new JScrollPane(this.table);
        jPanel.add((Component) jScrollPane, string);
        String string2 = texts[0];
        Object jPanel2 = this.createTableButtons();
        jPanel.add((Component) jPanel2, string2);
        jPanel.setBorder(UITools.createRecommendedBorder());
        return jPanel;
    }

    private JPanel createTableButtons() {
        Object[] arrjButton = new JButton[]{new JButton(this.upAction), new JButton(this.downAction), new JButton(this.deleteAction)};
        JPanel jPanel = UITools.createButtonsPanel((JButton[]) arrjButton, 2);
        jPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return jPanel;
    }

    private JPanel createMenuButtons() {
        Object[] arrjButton = new JButton[]{new JButton(this.addAction), new JButton(this.removeAction)};
        JPanel jPanel = UITools.createButtonsPanel((JButton[]) arrjButton, 2);
        jPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return jPanel;
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
            noClassDefFoundError.initCause(classNotFoundException);
            throw noClassDefFoundError;
        }
    }

    // Accessors for the table and its selection-dependent actions.
    static JTable getTable(DomainServicesPanel panel) {
        return panel.table;
    }

    static Action getDownAction(DomainServicesPanel panel) {
        return panel.downAction;
    }

    static Action getDeleteAction(DomainServicesPanel panel) {
        return panel.deleteAction;
    }

    static Class resourceClass;
    private static final String[] texts = new String[10];
    private static final Icon icon;
    private static final String iconPath;
    static Class descriptorClass1;
    static Class descriptorClass2;
    static Class descriptorClass3;
    static Class descriptorClass4;
    static Class firstListenerClass;
    static Class secondListenerClass;

    static {
        iconPath = fromChars(toChars(""));
        DomainServicesPanel.texts[0] = fromChars(toChars(""));
        DomainServicesPanel.texts[1] = fromChars(toChars(""));
        DomainServicesPanel.texts[2] = fromChars(toChars(""));
        DomainServicesPanel.texts[3] = fromChars(toChars(""));
        DomainServicesPanel.texts[4] = fromChars(toChars(""));
        DomainServicesPanel.texts[5] = fromChars(toChars(""));
        DomainServicesPanel.texts[6] = fromChars(toChars(""));
        DomainServicesPanel.texts[7] = fromChars(toChars(""));
        DomainServicesPanel.texts[8] = fromChars(toChars(""));
        DomainServicesPanel.texts[9] = fromChars(toChars(""));
        Class resourceOwner = resourceClass == null ? (resourceClass = DomainServicesPanel.loadClass(fromChars(toChars("")))) : resourceClass;
        icon = new ImageIcon(resourceOwner.getResource(iconPath), "");
    }
}
