/*
 * Builds a domain's service panel with two tabs that share one account-template table model. The
 * model is filled from the domain descriptor's account-template service descriptor, or from a
 * fresh empty one when the domain has none. The popup menu reuses the add and move-up actions of
 * the templates tab, and destroy unregisters that tab before the base class cleans up. The
 * descriptor class and the icon's owner class are looked up by name once and kept in static
 * fields.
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

public final class DomainPanel extends AbstractServicePanel {

    /**
     * The model is built once and the same instance is handed to both tab panels, so both work on
     * one template list.
     */
    public DomainPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        AccountTemplateTableModel model = buildTemplates(descriptor);
        passwordPanel = new AccountTemplatesPanel(context, descriptor.getName(), model);
        lockoutPanel = new ManagedTablePanel(context, descriptor.getName(), model);
        // Each tab's title is whatever that panel's toString returns.
        tabs.addTab(passwordPanel.toString(), passwordPanel);
        tabs.addTab(lockoutPanel.toString(), lockoutPanel);
    }

    /**
     * Builds a new popup menu on every call and shows it at (x, y) in the parent's coordinates. A
     * JMenuItem built from an Action takes its text, icon and enabled state from that action.
     */
    public void showMenu(Component parent, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem addItem = new JMenuItem(passwordPanel.getAddAction());
        // deriveFont(Font.PLAIN) keeps the current family and size and only drops bold or italic
        // styling.
        addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));
        menu.add(addItem);
        menu.addSeparator();
        JMenuItem moveUpItem = new JMenuItem(passwordPanel.getMoveUpAction());
        moveUpItem.setFont(moveUpItem.getFont().deriveFont(Font.PLAIN));
        menu.add(moveUpItem);
        menu.show(parent, x, y);
    }

    /**
     * Returns the same text as toString, which is strings[1].
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[1];
    }

    /**
     * The templates panel is unregistered first, so it is detached before the base class tears the
     * panel down.
     */
    public void destroy() {
        passwordPanel.unregister();
        super.destroy();
    }
    // ----------------------------------------------------------------------------------------------------

    private AccountTemplateTableModel buildTemplates(DomainDescriptor descriptor) {
        // The service descriptor is found by class. That class is resolved from strings[0] on
        // first use and then cached in descriptorClass. When the domain has no such service, an
        // empty default descriptor is used, so setTemplates always receives a list from a real
        // descriptor.
        AccountTemplateTableModel model = new AccountTemplateTableModel(context);
        AccountTemplateServiceDescriptor serviceDescriptor = (AccountTemplateServiceDescriptor) descriptor.findServiceDescriptor(descriptorClass == null ? (descriptorClass = loadClass(strings[0])) : descriptorClass);
        if (serviceDescriptor == null) {
            serviceDescriptor = new AccountTemplateServiceDescriptor();
        }
        model.setTemplates(serviceDescriptor.getTemplates());
        return model;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError carrying the original exception as its
     * cause. Callers therefore get an unchecked Error instead of a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    // ----------------------------------------------------------------------------------------------------

    private final AccountTemplatesPanel passwordPanel;
    private final ManagedTablePanel lockoutPanel;

    /**
     * Stays null until the first lookup. Later calls reuse the cached Class instead of calling
     * Class.forName again.
     */
    static Class descriptorClass;
    static Class ownerClass;

    /**
     * Filled during class initialization. Index 0 names the descriptor class to look up, and index
     * 1 is the panel's display text.
     */
    private static final String[] strings = new String[]{decodeString(prepareChars("")),
            decodeString(prepareChars(""))};
    /**
     * Built once when the class initializes. Class.getResource resolves a relative name against
     * the owner class's package.
     */
    private static final Icon icon = new ImageIcon((ownerClass == null ? (ownerClass = loadClass(decodeString(prepareChars("")))) : ownerClass).getResource(decodeString(prepareChars(""))), "");

    /**
     * Only a one-character input gets its single char XORed with 0x14. Empty or longer inputs are
     * returned unchanged.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values picked by index modulo 5, so the key pattern
     * repeats every five chars. For example, index 7 gives 7 % 5 = 2, so that char is XORed with
     * 39. The result is interned, so equal results share one String instance.
     */
    private static String decodeString(char[] xorChars) {
        char[] decoded = xorChars;
        int i = 0;
        for (int len = decoded.length; i < len; i++) {
            decoded[i] = (char) (decoded[i] ^ (
                    i % 5 == 0 ? 40
                            : i % 5 == 1 ? 55
                            : i % 5 == 2 ? 39
                            : i % 5 == 3 ? 84
                            : 20));
        }
        return new String(decoded).intern();
    }

}
