/*
 * Shows one domain as a node with two tabs, both built over one AccountTemplateTableModel filled
 * from the domain's template service descriptor. A popup menu reuses the templates tab's add and
 * refresh actions, and destroy unbinds that tab before the base cleanup. Classes are looked up by
 * name once and cached in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class DomainNode extends ReportsPanelBase {
    /**
     * Built during class initialization through getResourceClass, which sets resourceClass; that
     * field has no initializer, so the later static declarations do not reset it.
     */
    private final static Icon icon = new ImageIcon(getResourceClass().getResource(decrypt(toKeyChars(""))), "");
    private final ServiceTablePanel templatesTab;
    private final GroupTablePanel mappingsTab;

    public DomainNode(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        // One model instance backs both tabs.
        AccountTemplateTableModel model = createTemplateModel(domainDescriptor);
        templatesTab = new ServiceTablePanel(context, domainDescriptor.getName(), model);
        mappingsTab = new GroupTablePanel(context, domainDescriptor.getName(), model);
        tabs.addTab(templatesTab.toString(), templatesTab);
        tabs.addTab(mappingsTab.toString(), mappingsTab);
    }
    
    public void showMenu(Component comp, int x, int y) {
        final JPopupMenu menu = new JPopupMenu();
        // A menu item built from the tab's Action shares its enabled state and label; the plain
        // font is derived from each item's own font.
        final JMenuItem add = new JMenuItem(templatesTab.getAddAction());
        add.setFont(add.getFont().deriveFont(Font.PLAIN));
        menu.add(add);
        menu.addSeparator();
        final JMenuItem refresh = new JMenuItem(templatesTab.getRefreshAction());
        refresh.setFont(refresh.getFont().deriveFont(Font.PLAIN));
        menu.add(refresh);
        menu.show(comp, x, y);
    }
    
    public String getText() {
        return toString();
    }
    
    public Icon getIcon() {
        return icon;
    }
    
    public String toString() {
        return decoded[1];
    }
    
    public void destroy() {
        // The templates tab's events are unbound before the base class destroys the node.
        templatesTab.unbindEvents();
        super.destroy();
    }
    
    private AccountTemplateTableModel createTemplateModel(DomainDescriptor domainDescriptor) {
        AccountTemplateTableModel model = new AccountTemplateTableModel(context);
        AccountTemplateServiceDescriptor serviceDescriptor =
            (AccountTemplateServiceDescriptor)domainDescriptor.findServiceDescriptor(getTemplateServiceClass());
        // A domain with no matching service descriptor gets a newly built descriptor, so
        // setTemplates is never called on null.
        if (serviceDescriptor == null) {
            serviceDescriptor = new AccountTemplateServiceDescriptor();
        }
        model.setTemplates(serviceDescriptor.getTemplates());
        return model;
    }
    
    private static Class getResourceClass() {
        if (resourceClass == null) {
            resourceClass = classForName(decrypt(toKeyChars("")));
        }
        return resourceClass;
    }
    
    private static Class getTemplateServiceClass() {
        if (templateServiceClass == null) {
            templateServiceClass = classForName(decoded[0]);
        }
        return templateServiceClass;
    }
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that carries it as its
     * cause, so the lazy getters need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    static Class resourceClass;
    static Class templateServiceClass;
    private static final String[] decoded = {decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))};
    
    /**
     * A one-char input is XORed with 20 here and with 37 at position 0 in decrypt, a net 20 ^ 37 =
     * 49; inputs of any other length pass unchanged.
     */
    private static char[] toKeyChars(String key) {
        final char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 20;
        }
        return chars;
    }
    
    // XORs each char with a five-step repeating key
    private static String decrypt(char[] chars) {
        for (int p = 0, n = chars.length; n > p; p++) {
            chars[p] ^= p % 5 == 0 ? 37 : (p % 5 == 1 ? 64 : (p % 5
                    == 2 ? 23 : (p % 5 == 3 ? 45 : 20)));
        }
        return new String(chars).intern();
    }
}
