/*
 * Tree node for email settings, shown as two tabs. One tab edits an EmailServiceConfiguration and
 * the other edits a Properties set. The constructor builds both panels from the passed objects and
 * adds them as tabs, and the getters read the current values back from those panels. The node text
 * and title come from StringResource lookups. The icon is loaded once per class, relative to a
 * class resolved by name.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.BaseTabPanel;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class EmailTreeItem extends BaseTabPanel implements TreeItem {

    private final EmailConfigPanel emailPanel;
    private final PropertiesPanel propertiesPanel;

    private static final String[] strings = {
            decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))
    };

    /**
     * Caches the class used to locate the icon. It is filled on first use by the icon initialiser.
     */
    static Class iconClass;

    /**
     * Runs once at class initialisation. If the class name cannot be resolved, loadClass throws
     * NoClassDefFoundError and this class fails to initialise.
     */
    private static final Icon icon = new ImageIcon((iconClass == null ? (iconClass = loadClass(decrypt(toKeyChars("")))) : iconClass).getResource(decrypt(toKeyChars(""))), "");

    public EmailTreeItem(EventContext context, EmailServiceConfiguration configuration, Properties properties) throws Throwable {
        super(context);
        this.emailPanel = new EmailConfigPanel(this.context, configuration);
        this.propertiesPanel = new PropertiesPanel(this.context, properties);
        // Must run after both panels exist, because the tab titles are read from them.
        addTabs();
    }

    public EmailServiceConfiguration getConfiguration() {
        return emailPanel.getConfiguration();
    }

    public Properties getProperties() {
        return propertiesPanel.getProperties();
    }

    /**
     * The tree text and toString share one resource, so the node shows the same label everywhere.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, strings[1]).toString();
    }

    /**
     * Returns the email panel's verifyInput result and adds no check of its own.
     */
    public boolean isServiceEnabled() {
        return emailPanel.verifyInput();
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void addTabs() {
        // Each tab is titled by its panel's toString.
        String title1 = emailPanel.toString();
        tabs.addTab(title1, emailPanel);

        String title2 = propertiesPanel.toString();
        tabs.addTab(title2, propertiesPanel);
    }

    /**
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError, so static initialisers
     * can call this without handling a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XORs a one-character input with a fixed key. Other lengths pass unchanged.
     */
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '.';
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by index mod 5, then interns the
     * result.
     */
    private static String decrypt(char[] array) {
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            array[i] ^= i % 5 == 0
                    ? 50
                    : i % 5 == 1
                    ? 46
                    : i % 5 == 2
                    ? 53
                    : i % 5 == 3
                    ? 73
                    : '.';
        }
        return new String(array).intern();
    }
}
