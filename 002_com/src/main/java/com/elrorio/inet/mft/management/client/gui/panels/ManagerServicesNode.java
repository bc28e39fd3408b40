/*
 * A tree item, details panel and Verifiable for manager settings, with two tabs: a
 * ManagerConfigurationPanel and a SecurityConfigPanel. The manager panel is created in a field
 * initializer and gets its configuration only after the tabs are added. The security panel is
 * built from its configuration inside the constructor. The getters read values back from the
 * panels, and isCorrect checks only the manager panel. The label, title and icon come from
 * resource keys and a lazily loaded class.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AbstractDetailsPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class ManagerServicesNode extends AbstractDetailsPanel implements
        Verifiable, TreeItem {

    /**
     * Field initializers run after super(context) returns, so this sees the context the superclass
     * already holds.
     */
    private final ManagerConfigurationPanel managerPanel = new ManagerConfigurationPanel(
            context);

    private final SecurityConfigPanel securityPanel;

    /**
     * Index 0 is the tree label from toString, and index 1 is the title from getTitle.
     */
    private static final String[] str = { decodeChars(xorChars("")), decodeChars(xorChars("")) };
    /**
     * Cache for the class used to resolve the icon resource. It is filled on first use by the icon
     * initializer.
     */
    static Class resourceClass;

    public ManagerServicesNode(EventContext context, ManagerConfiguration configuration, 
    		SecurityServiceConfiguration securityConfiguration) {
        super(context);
        securityPanel = new SecurityConfigPanel(this.context, securityConfiguration);
        addTabs();
        // Applied after the tabs are added. The panel object already exists from its field
        // initializer, so only its content changes here.
        managerPanel.setConfiguration(configuration);
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerPanel.getConfiguration();
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        return securityPanel.getConfiguration();
    }

    /**
     * Checks only the manager tab's input. Nothing in the security tab is verified by this method.
     */
    public boolean isCorrect() {
        return managerPanel.isCorrect();
    }

    public String getText() {
        return toString();
    }

    /**
     * Static fields initialize in textual order, so str is ready before this runs. loadClass is
     * called only while resourceClass is still null.
     */
    private static final Icon icon = new ImageIcon(
            (resourceClass != null ? resourceClass
            		: (resourceClass = loadClass(
    						decodeChars(xorChars("")))))
            .getResource(decodeChars(xorChars(""))), ""); 

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, str[1]).toString();
    }

    public String toString() {
        return new StringResource(context, str[0]).toString();
    }

    private void addTabs() {
        tabs.addTab(managerPanel.toString(), managerPanel);
        tabs.addTab(securityPanel.toString(), securityPanel);
    }
    /**
     * Rethrows a ClassNotFoundException as NoClassDefFoundError with the original as cause, so the
     * static initializer needs no checked-exception handling.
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
            charArray[0] = (char) (charArray[0] ^ 28);
        return charArray;
    }
    /**
     * XORs each character in place with a constant selected by index modulo 5, then interns the
     * string.
     */
    private static String decodeChars(final char[] decodeChars) {
        final int size = decodeChars.length;
        char[] array = decodeChars;
        for (int i = 0; i < size; i++) {
            array[i] = (char) (array[i] ^ ((i % 5 == 2) ? 3 : ((i % 5 == 0) ? 46 : ((i % 5 == 1) ? 3 : ((i % 5 == 3) ? 69 : 28)))));
        }
        return new String(array).intern();
    }
}
