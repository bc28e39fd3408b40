/*
 * Shows the service configured for one domain as a report tab, with edit and remove actions on
 * buttons and in a popup menu. On construction it picks the first service descriptor of two
 * classes looked up in the domain. It fills a ServicePanel with the editors returned by a
 * ResultEvent dispatched for the domain name. It then binds itself in the event context, which
 * lets handleAccess deny other components' requests for the same descriptor, and destroy removes
 * that binding. Class objects are loaded by name on first use and cached in static fields. Edits
 * stay in the panel until updateDescriptor copies them into the stored descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainNode2 extends ReportsPanelBase implements ServiceAccessHandler {

    private static final String descriptionText;
    private static final String labelText;
    private static final String iconPath;
    private static final Icon icon;

    private ServiceDescriptor descriptor;
    private final ServicePanel servicePanel;
    private final Action editAction;
    private final Action removeAction;

    /**
     * Each cache starts null and is filled by loadClass the first time an expression needs it,
     * then reused.
     */
    static Class iconClass;
    static Class agentClass;
    static Class eventTargetClass;
    static Class serviceClass;
    static Class otherServiceClass;

    public static int menuOpenCount;

    private static final String[] labels;

    static {
        // iconPath must be decoded before the icon line below, because the image is looked up
        // through that path.
        labelText = xorDecode(toXorChars(""));
        iconPath = xorDecode(toXorChars(""));
        descriptionText = xorDecode(toXorChars(""));
        labels = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
        // The image is found as a resource through the class loader of the class named here.
        icon = new ImageIcon((iconClass == null ? (iconClass = loadClass(xorDecode(toXorChars("")))) : iconClass).getClassLoader().getResource(iconPath), "");
    }

    /**
     * The descriptor is found before the panel is built and pushed into it only after the panel is
     * in its tab. Binding comes last, so access requests only reach a fully built node.
     */
    public DomainNode2(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        int count = menuOpenCount;
        this.descriptor = findDescriptor(domain);
        this.servicePanel = new ServicePanel(
            labels[2], 
            new StringResource(this.context, descriptionText).toString(), 
            new StringResource(this.context, labelText).toString(), 
            new ResultEvent(this.context, domain.getName(), agentClass == null ? agentClass = loadClass(labels[1]) : agentClass).dispatch().getResults(), 
            true
        );
        servicePanel.applyBorder();
        this.editAction = new ConfigurableService(this.context, this);
        this.removeAction = new ServiceCommandAction(this.context, this);
        tabs.addTab(servicePanel.toString(), servicePanel);
        add(createButtonsPanel(), labels[3]);
        servicePanel.setDescriptor(this.descriptor);
        this.context.bind(eventTargetClass == null ? eventTargetClass = loadClass(labels[0]) : eventTargetClass, this);
        if (count != 0) {
            Event.flag = !Event.flag;
        }
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Returns the panel's edited descriptor, or null when the selected editor rejects its input;
     * the stored descriptor is left unchanged.
     */
    public ServiceDescriptor currentDescriptor() {
        return servicePanel.isCorrect() ? servicePanel.getDescriptor() : null;
    }

    /**
     * Commits the panel's current edits as the stored descriptor without validating them; call
     * currentDescriptor first to check.
     */
    public void updateDescriptor() {
        this.descriptor = servicePanel.getDescriptor();
    }

    /**
     * Pushes the stored descriptor back into the panel, discarding uncommitted edits.
     */
    public void refreshPanel() {
        servicePanel.setDescriptor(descriptor);
    }

    /**
     * Denies a request only when this node has a descriptor, the request comes from another
     * component, and it targets a descriptor equal to this one. Requests from this node itself
     * always pass.
     */
    public void handleAccess(ServiceRequest request) {
        if (descriptor != null && this != request.getComponent()) {
            ServiceDescriptor targetDescriptor = request.getServiceDescriptor();
            if (descriptor.equals(targetDescriptor)) {
                request.setDenied(new PermissionException(""));
            }
        }
    }

    public void showMenu(Component component, int x, int y) {
        int count = menuOpenCount;
        JPopupMenu menu = new JPopupMenu();
        JMenuItem editItem = new JMenuItem(editAction);
        // deriveFont(0) gives the PLAIN style of the item's current font.
        editItem.setFont(editItem.getFont().deriveFont(0));
        menu.add(editItem);
        JMenuItem removeItem = new JMenuItem(removeAction);
        removeItem.setFont(removeItem.getFont().deriveFont(0));
        menu.add(removeItem);
        menu.show(component, x, y);
        if (Event.flag) {
            count++;
            menuOpenCount = count;
        }
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return servicePanel.toString();
    }

    public void destroy() {
        // Unbinds with the same class key used for binding in the constructor, so the context
        // stops routing requests here before the superclass tears down.
        context.unbind(eventTargetClass == null ? eventTargetClass = loadClass(labels[0]) : eventTargetClass, this);
        super.destroy();
    }

    private JPanel createButtonsPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(
            new JButton[] { new JButton(editAction), new JButton(removeAction) }, 
            2
        );
        // Leaves a 12-pixel gap above the buttons.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Only the first match is used; a domain with no matching service leaves the descriptor null,
     * and then handleAccess denies nothing.
     */
    private ServiceDescriptor findDescriptor(DomainDescriptor domain) {
        ServiceDescriptor[] descriptors = domain.findServiceDescriptors(new Class[] { serviceClass == null ? serviceClass = loadClass(labels[5]) : serviceClass, otherServiceClass == null ? otherServiceClass = loadClass(labels[4]) : otherServiceClass });
        return descriptors.length > 0 ? descriptors[0] : null;
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the cause, so
     * callers in static and field expressions need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XORs the array in place with the repeating key and returns the interned result.
     */
    private static String xorDecode(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= mask(index);
        }
        return new String(chars).intern();
    }

    // Repeating five-value key used to decode the string constants.
    private static int mask(int index) {
        switch (index % 5) {
            case 1:
                return 60;
            case 2:
                return 95;
            case 3:
                return 70;
            case 4:
                return 101;
            default:
                return 89;
        }
    }

    /**
     * A single character is XORed with 101 here and then with the index-0 key of 89 in xorDecode.
     */
    private static char[] toXorChars(String value) {
        char[] bytes = value.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 101;
        }
        return bytes;
    }

}
