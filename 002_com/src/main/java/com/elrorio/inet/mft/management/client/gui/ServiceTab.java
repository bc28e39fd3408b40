/*
 * Tab that lists the service types a domain offers in a ServiceSelectionPanel and offers two
 * actions both as buttons and as a popup menu. The constructor looks up the domain's first service
 * among a fixed set of classes, gets the available service types from an AuthEvent, sorts them and
 * shows them, preselecting that service. selectedService holds a saved choice: updateSelection
 * copies the panel's current selection into it and restoreSelection reapplies it. Class objects
 * are loaded by name on first use and cached in static fields, and the keys, the strings table and
 * the icon are set up once in the static initializer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ServiceTab extends AbstractServicePanel {
    /**
     * Resource keys resolved through StringResource for the selection panel's title and
     * description.
     */
    private static final String titleKey;
    private static final String descriptionKey;
    private static final Icon icon;

    private ServiceDescriptor selectedService;
    private final ServiceSelectionPanel serviceListPanel;
    private final Action addAction;
    private final Action removeAction;

    /**
     * Class caches, each null until first needed and then filled by loadClass from a name in
     * strings; resourceClass is filled in the static initializer.
     */
    static Class resourceClass;
    static Class queryClass;
    static Class serviceTypeClassA;
    static Class serviceTypeClassB;
    static Class serviceTypeClassC;
    static Class serviceTypeClassD;
    static Class serviceTypeClassE;
    static Class serviceTypeClassF;
    static Class serviceTypeClassG;
    static Class serviceTypeClassH;
    /**
     * Counts popup openings made while Event.toggled is true; being public and static, it is
     * shared by every tab.
     */
    public static int menuOpenCount;
     /**
      * Class names and layout constraints read by index; assigned once in the static initializer.
      */
     private static final String[] strings;


    /**
     * findService runs before serviceListPanel exists, and its result is applied only after the
     * panel has been added to tabbedPane; when the domain has none of the listed services, null is
     * passed to selectDescriptor.
     */
    public ServiceTab(EventContext context, DomainDescriptor domain){
        super(context, domain.getName());
        selectedService = findService(domain);
        AuthEvent authEvent = new AuthEvent(this.context, domain.getName(), (queryClass == null ? (queryClass = loadClass(strings[1])) : queryClass));
        ServiceType[] serviceTypes = authEvent.getResult().getServiceTypes();
        // Sorted in place with ClassPriorityComparator, so the selection panel receives the types
        // in that order.
        Arrays.sort(serviceTypes, new ClassPriorityComparator(this, null));
        serviceListPanel = new ServiceSelectionPanel(strings[2], new StringResource(this.context,titleKey).toString(),
                new StringResource(this.context,descriptionKey).toString(), serviceTypes, true);
        serviceListPanel.applyRecommendedBorder();
        addAction = new ServiceStartAction(this.context, this);
        removeAction = new DelegateContextAction(this.context, this);

        tabbedPane.addTab(serviceListPanel.toString(), serviceListPanel);
        add(createButtonPanel(), strings[0]);

        serviceListPanel.selectDescriptor(selectedService);
        if (menuOpenCount != 0) {
            Event.toggled = !Event.toggled;
        }
    }


    /**
     * Returns null instead of an invalid choice: the panel's selection is returned only when its
     * isCorrect check passes.
     */
    public ServiceDescriptor getSelectedService() {
        return serviceListPanel.isCorrect() ? serviceListPanel.getSelectedDescriptor() : null;
    }

    public void updateSelection() {
        selectedService = serviceListPanel.getSelectedDescriptor();
    }

    public void restoreSelection() {
        serviceListPanel.selectDescriptor(selectedService);
    }

    /**
     * Builds a new popup on each call with both actions in a plain font and shows it at x,y
     * relative to the given component.
     */
    public void showMenu(Component relativeTo, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(addAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        item = new JMenuItem(removeAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.show(relativeTo, x, y);

        if (Event.toggled) {
            menuOpenCount++;
        }
    }


    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }


    /**
     * applyAll on the selection panel runs before the parent's destroy.
     */
    public void destroy() {
        serviceListPanel.applyAll();
        super.destroy();
    }


    public String toString() {
        return serviceListPanel.toString();
    }


    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{new JButton(addAction),new JButton(removeAction)}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Passes seven of the cached service classes, each loaded on first use, and returns the first
     * descriptor the domain finds, or null when it finds none.
     */
    private ServiceDescriptor findService(DomainDescriptor domain) {
        Class[] classes = {(serviceTypeClassA == null ? (serviceTypeClassA = loadClass(strings[9])) : serviceTypeClassA),
                (serviceTypeClassB == null ? (serviceTypeClassB = loadClass(strings[6])) : serviceTypeClassB),
                (serviceTypeClassC == null ? (serviceTypeClassC = loadClass(strings[4])) : serviceTypeClassC),
                (serviceTypeClassD == null ? (serviceTypeClassD = loadClass(strings[8])) : serviceTypeClassD),
                (serviceTypeClassE == null ? (serviceTypeClassE = loadClass(strings[5])) : serviceTypeClassE),
                (serviceTypeClassF == null ? (serviceTypeClassF = loadClass(strings[3])) : serviceTypeClassF),
                (serviceTypeClassG == null ? (serviceTypeClassG = loadClass(strings[7])) : serviceTypeClassG)
                };
        ServiceDescriptor[] services = domain.findServiceDescriptors(classes);
        return services.length > 0 ? services[0] : null;
    }

    /**
     * Turns a missing class into a NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }




    /**
     * Runs once when the class loads and fills the keys, the strings table and the icon; the icon
     * image is a classpath resource found through resourceClass, which is loaded here before any
     * constructor runs.
     */
    static
    {
        descriptionKey = decodeChars(encodeChars(""));
        titleKey = decodeChars(encodeChars(""));
        final String[] keys = new String[]{
                    decodeChars(encodeChars("")),
                    decodeChars(encodeChars("")),
                    decodeChars(encodeChars("")),
                    decodeChars(encodeChars("")),
                    decodeChars(encodeChars("")),
                    decodeChars(encodeChars("")),
                    decodeChars(encodeChars("")),
                    decodeChars(encodeChars("")),
                    decodeChars(encodeChars("")),
                    decodeChars(encodeChars(""))
            };

        strings = keys;

        icon = new ImageIcon((resourceClass == null ? (resourceClass = loadClass(decodeChars(encodeChars("")))) : resourceClass).getResource(decodeChars(encodeChars(""))), "");
    }
    /**
     * XORs the character of a one-character string with a fixed constant and leaves longer
     * strings' characters unchanged; decodeChars then applies its own key to the result.
     */
    private static char[] encodeChars( final String string )
    {
        char[] chars = string.toCharArray();
        if ( chars.length == 1 )
        {
            chars[ 0 ] ^= (char) 26;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeChars( final char[] chars )
    {
        char[] value = chars;
        // Changes the passed array in place before turning it into an interned string.
        for (int i = 0, size = (value = chars).length; i < size; i++) {
            value[i] ^= (char) ((i % 5) > 2 ? ((i % 5) > 3 ? 26 : 97) : ((i % 5) > 1 ? 65 : ((i % 5) > 0 ? 93 : 27)));
        }
        return new String(value).intern();
    }
}
