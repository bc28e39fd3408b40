/*
 * A tree item and details panel that edits a list of strings in a single ListEditorPanel tab,
 * built from the array given to the constructor. getItems returns the panel's current values, so
 * callers read the list as edited in the tab. The label and header text come from resource keys in
 * a static table. The icon is loaded once per class through a class found by name.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AbstractDetailsPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class StringListNode extends AbstractDetailsPanel implements TreeItem {

    private final ListEditorPanel listPanel;

    /**
     * Index 0 is the tree label from toString, and index 1 is the header text from getHeaderText.
     */
    private static final String[] str = { decodeChars(xorChars("")), decodeChars(xorChars("")) };

    public StringListNode(EventContext context, String[] files) {
        super(context);
        listPanel = new ListEditorPanel(this.context, files);
        // The list panel must exist before this call because it becomes the only tab.
        addTabs();
    }

    public String[] getItems() {
        return listPanel.getValues();
    }

    public String getText() {
        return toString();
    }
    static Class resourceClass;

    /**
     * Resolved once during class initialization. loadClass runs only while resourceClass is null
     * and throws NoClassDefFoundError if the class is missing.
     */
    private static final Icon icon = new ImageIcon(
            (resourceClass != null ? resourceClass
            : (resourceClass = loadClass(decodeChars(xorChars(""))))).getResource(decodeChars(xorChars(""))), ""); 

    public Icon getIcon() {
        return icon;
    }

    public String getHeaderText() {
        return new StringResource(context, str[1]).toString();
    }

    public String toString() {
        return new StringResource(context, str[0]).toString();
    }

    private void addTabs() {
        tabs.addTab(listPanel.toString(), listPanel);
    }
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, for use
     * inside the static icon initializer.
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
            charArray[0] = (char) (charArray[0] ^ 60);
        return charArray;
    }
    /**
     * XORs each character in place with a constant chosen by index modulo 5 and returns the
     * interned string.
     */
    private static String decodeChars(final char[] decodeChars) {
        final int size = decodeChars.length;
        char[] array = decodeChars;
        for (int i = 0; i < size; i++) {
            array[i] = (char) (array[i] ^ ((i % 5 == 2) ? 85 : ((i % 5 == 0) ? 83 : ((i % 5 == 1) ? 117 : ((i % 5 == 3) ? 20 : 60)))));
        }
        return new String(array).intern();
    }
}
