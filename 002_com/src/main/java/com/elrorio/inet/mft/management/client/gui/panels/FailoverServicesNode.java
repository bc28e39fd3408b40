/*
 * A tree item and details panel for failover settings with one tab, a FailoverConfigPanel built
 * from a FailoverServiceConfiguration. getConfiguration reads the value back from that panel, and
 * isFailoverEnabled reports the panel's substitution validation. The label and title come from
 * resource keys in a static table, and the icon is loaded once per class through a class found by
 * name.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AbstractDetailsPanel;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class FailoverServicesNode extends AbstractDetailsPanel
        implements TreeItem { 

    private final FailoverConfigPanel configPanel;

    /**
     * Unlike EmailServicesNode, index 0 here is the title from getTitle and index 1 is the tree
     * label from toString.
     */
    private static final String[] str = { decodeChars(xorChars("")),
            decodeChars(xorChars("")) };

   
	public FailoverServicesNode(EventContext context, FailoverServiceConfiguration configuration)
            throws Throwable {
        super(context);
        configPanel = new FailoverConfigPanel(this.context, configuration);
        // configPanel must be assigned before this call because it becomes the only tab.
        addTabs();
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configPanel.getConfiguration();
    }

    public String getText() {
        return toString();
    }

    static Class resourceClass;

    /**
     * Resolved once at class initialization. A missing class surfaces as NoClassDefFoundError from
     * loadClass.
     */
    private static final Icon icon = new ImageIcon(
    		(resourceClass != null ? 
                    resourceClass
                    : (resourceClass = loadClass(
    				decodeChars(xorChars(""))
    				)))
    		.getResource(decodeChars(xorChars(""))), ""); 
    	
    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, str[0]).toString();
    }

    /**
     * The result comes from the panel's substitution validation, not from a stored setting.
     */
    public boolean isFailoverEnabled() {
        return configPanel.validateSubstitution();
    }

    public String toString() {
        return new StringResource(context, str[1]).toString();
    }

    private void addTabs() {
        tabs.addTab(configPanel.toString(), configPanel);
    }
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError with the original as cause, for
     * use in the static icon initializer.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
	/**
	 * XORs each character in place with a constant chosen by index modulo 5 and returns the
	 * interned string.
	 */
	private static String decodeChars(final char[] decodeChars) {
	    final int size = decodeChars.length;
    final char[] array = decodeChars;
    for (int i = 0; i < size; i++) {
        array[i] = (char) (array[i] ^ ((i % 5 == 2) ? 116 : ((i % 5 == 0) ? 70 : ((i % 5 == 1) ? 94 : ((i % 5 == 3) ? 122 : 114)))));
    }
    return new String(array).intern();
}
	private static char[] xorChars(String in) {
		char[] charArray = in.toCharArray();
    if (charArray.length == 1)
        charArray[0] = (char) (charArray[0] ^ 114);
        return charArray;
    }
}
