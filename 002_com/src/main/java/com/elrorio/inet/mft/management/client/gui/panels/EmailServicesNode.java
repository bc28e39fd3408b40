/*
 * A tree item and details panel for e-mail service settings with two tabs: an EmailServicePanel
 * built from an EmailServiceConfiguration and a PropertiesPanel built from a Properties object.
 * The getters read current values back from those panels, so callers receive what the user has
 * edited. The tree label and title come from StringResource lookups of keys in a static table. The
 * icon is loaded once per class from a classpath resource resolved against a class found by name.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AbstractDetailsPanel;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class EmailServicesNode extends AbstractDetailsPanel implements TreeItem {

    private final EmailServicePanel emailPanel;

    private final PropertiesPanel propertiesPanel;

    /**
     * Resource keys. Index 0 is the tree label returned by toString, and index 1 is the title
     * text.
     */
    private static final String[] str = { decodeChars(xorChars("")),
            decodeChars(xorChars("")) };

   
	public EmailServicesNode(EventContext context, EmailServiceConfiguration configuration,
            Properties properties) throws Throwable {
        super(context);
        emailPanel = new EmailServicePanel(this.context, configuration);
        propertiesPanel = new PropertiesPanel(this.context, properties);
        // Both panels must exist before this call, because addTabs adds them as tabs.
        addTabs();
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailPanel.getConfiguration();
    }

    public Properties getProperties() {
        return propertiesPanel.getProperties();
    }

    public String getText() {
        return toString();
    }
    /**
     * Filled the first time the icon initializer needs it. After that the cached class is reused
     * instead of calling loadClass.
     */
    static Class resourceClass;
    /**
     * Built once during class initialization. If the class cannot be found, loadClass throws
     * NoClassDefFoundError and class initialization fails.
     */
    private static final Icon icon = new ImageIcon(
            (resourceClass != null ? resourceClass : (resourceClass = loadClass(
                    decodeChars(xorChars("")))))
                   .getResource(decodeChars(xorChars(""))), ""); 

    public Icon getIcon() {
        return icon;
    }

    public String getTitleText() {
        return new StringResource(context, str[1]).toString();
    }

    /**
     * The result comes from emailPanel.verify(), so it reflects the current input in the e-mail
     * tab.
     */
    public boolean isEmailEnabled() {
        return emailPanel.verify();
    }

    public String toString() {
        return new StringResource(context, str[0]).toString();
    }

    /**
     * Tab order is e-mail settings first and properties second. Each tab title is its panel's
     * toString.
     */
    private void addTabs() {
        tabs.addTab(emailPanel.toString(), emailPanel);
        tabs.addTab(propertiesPanel.toString(), propertiesPanel);
    }
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause. This lets a
     * static initializer use the method without handling a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    private static char[] xorChars(String in) {
        char[] charArray = in.toCharArray();
        if (charArray.length == 1)
            charArray[0] = (char) (charArray[0] ^ 24);
        return charArray;
    }
    /**
     * XORs each character in place with one of five constants picked by index modulo 5, then
     * interns the result.
     */
    private static String decodeChars(final char[] decodeChars) {
        final int size = decodeChars.length;
        char[] array = decodeChars;
        for (int i = 0; i < size; i++) {
            array[i] = (char) (array[i] ^ ((i % 5 == 2) ? 24 : ((i % 5 == 0) ? 109 : ((i % 5 == 1) ? 102 : ((i % 5 == 3) ? 2 : 24)))));
        }
        return new String(array).intern();
    }
}
