/*
 * Tab panel that shows and edits the service descriptor attached to one domain. The constructor
 * finds the domain's current service and builds a ServiceSelectionPanel filled from the result of
 * an AuthEvent fired for the domain. It then adds the editor as a tab with a two-button row,
 * preselects the current service and binds the panel in the event context; destroy unbinds it. The
 * stored service changes only when updateService is called, and refresh puts the stored service
 * back into the editor. checkDuplicate lets this panel deny another panel's AccessRequest for the
 * same service. Class references are loaded by name on first use and cached in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class ServicePanel extends AbstractServicePanel implements TabItem {

    private static final String titleKey;
    private static final String descriptionKey;
    private static final String iconPath;
    private static final Icon icon;
    private ServiceDescriptor service;
    private final ServiceSelectionPanel editor;
    private final Action openAction;
    private final Action closeAction;
    static Class iconOwnerClass;
    static Class serviceDescriptorClass;
    static Class bindableClass;
    static Class serviceClass;

    static Class domainClass;
    public static boolean tracing;
    private static final String[] strings;

    static {
        String[] values = new String[6];
        iconPath = decode(unmask(""));
        descriptionKey = decode(unmask(""));
        titleKey = decode(unmask(""));
        values[0] = decode(unmask(""));
        values[1] = decode(unmask(""));
        values[2] = decode(unmask(""));
        values[3] = decode(unmask(""));
        values[4] = decode(unmask(""));
        values[5] = decode(unmask(""));
        strings = values;
        // The icon is loaded as a resource at iconPath through the class loader of a class loaded
        // by name.
        icon = new ImageIcon((iconOwnerClass == null ? (iconOwnerClass = loadClass(decode(unmask("")))) : iconOwnerClass)
                .getClassLoader().getResource(iconPath), "");
    }

    public ServicePanel(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        boolean flag = tracing;
        // The current service is looked up before the editor exists, and it is only selected into
        // the editor after the tab and buttons have been added.
        this.service = findService(domain);
        // The selectable descriptors are the result of firing an AuthEvent for the domain name and
        // the service-descriptor class. The editor's title and description are localized through
        // the context.
        this.editor = new ServiceSelectionPanel(strings[3], (new StringResource(this.context, titleKey)).toString(), (new StringResource(this.context, descriptionKey)).toString(), new AuthEvent(this.context, domain.getName(), serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(strings[0])) : serviceDescriptorClass).fire().getResult(), true);
        this.editor.applyRecommendedBorder();
        this.openAction = new ServiceRemoveAction(this.context, this);
        this.closeAction = new RefreshAction3(this.context, this);
        tabbedPane.addTab(this.editor.toString(), this.editor);
        this.add(this.createButtonPanel(), strings[1]);
        this.editor.selectDescriptor(this.service);
        // Registers this panel in the context under a class loaded from strings[2]. destroy
        // unbinds it with the same class.
        this.context.bind(bindableClass == null ? (bindableClass = loadClass(strings[2])) : bindableClass, this);
        if(flag)
            Event.tracing = !Event.tracing;
    }

    public ServiceDescriptor getService() {
        return this.service;
    }

    public ServiceDescriptor getValidService() {
        // Returns null when the editor reports an invalid selection, so callers must check the
        // result before using it.
        return this.editor.isCorrect() ? this.editor.getSelectedDescriptor() : null;
    }

    public void updateService() {
        // Copies the editor's selection without calling isCorrect. getService reflects edits only
        // after this call.
        this.service = this.editor.getSelectedDescriptor();
    }

    public void refresh() {
        this.editor.selectDescriptor(this.service);
    }

    public void checkDuplicate(AccessRequest request) {
        // Denies the request only when this panel has a service, the requester is a different
        // panel, and the requested descriptor equals this panel's service. A null service never
        // denies, and a panel never conflicts with its own request.
        if(this.service != null && this != request.getRequester() && this.service.equals(request.getDescriptor())) {
            request.setDenied(new PermissionException(""));
        }
    }

    public void showMenu(Component owningComponent, int x, int y) {
        boolean flag = tracing;
        JPopupMenu contextMenu = new JPopupMenu();
        JMenuItem item = new JMenuItem(this.openAction);
        // deriveFont(0) gives a plain-style copy of the item's font.
        item.setFont(item.getFont().deriveFont(0));
        contextMenu.add(item);
        item = new JMenuItem(this.closeAction);
        item.setFont(item.getFont().deriveFont(0));
        contextMenu.add(item);
        contextMenu.show(owningComponent, x, y);
        if(Event.tracing)
            tracing = !flag;
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return this.editor.toString();
    }

    public void destroy() {
        this.context.unbind(bindableClass == null ? (bindableClass = loadClass(strings[2])) : bindableClass, this);
        super.destroy();
    }

    private JPanel createButtonPanel() {
        JButton[] buttons = new JButton[] {
            new JButton(this.openAction), new JButton(this.closeAction)
        };
        JPanel panel = UITools.createButtonsPanel(buttons, 2);
        // A 12-pixel empty top border separates the button row from the content above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private ServiceDescriptor findService(DomainDescriptor domain) {
        ServiceDescriptor[] services = domain.findServiceDescriptors(new Class[] {
            serviceClass == null ? (serviceClass = loadClass(strings[4])) : serviceClass,
            domainClass == null ? (domainClass = loadClass(strings[5])) : domainClass
        });
        // When the domain has several matching services, only the first one is used. When it has
        // none, the result is null, so getService may return null.
        return services.length > 0 ? services[0] : null;
    }

    static Class loadClass(String className) {
        try {
            // A missing class is rethrown as a NoClassDefFoundError that keeps the
            // ClassNotFoundException as its cause.
            return Class.forName(className);
        }
        catch(ClassNotFoundException cause) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cause);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String s) {
        // A single-character input has that character XOR-ed with 0x2d; input of any other length
        // is returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles every five positions, then interns the
     * string.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
