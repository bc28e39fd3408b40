/*
 * Tree node with a single tab holding a StringListPanel built from the given strings. getValues
 * reads the panel's current items back. The title and text come from StringResource lookups, and
 * the icon is loaded once per class from a resource relative to a class resolved by name.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.BaseTabPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class TabbedTreeItem extends BaseTabPanel implements TreeItem {

    private final StringListPanel stringListPanel;

    private static final String[] strings = {
            decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))
    };

    static Class iconClass;

    /**
     * Evaluated once at class initialisation. If the class name does not resolve, initialisation
     * fails with NoClassDefFoundError.
     */
    private static final Icon icon = new ImageIcon((iconClass == null ? (iconClass = loadClass(decrypt(toKeyChars("")))) : iconClass).getResource(decrypt(toKeyChars(""))), "");

    /**
     * itemStrings is handed straight to the StringListPanel. The panel is created before addTabs,
     * which reads its title.
     */
    public TabbedTreeItem(EventContext context, String[] itemStrings) {
        super(context);
        this.stringListPanel = new StringListPanel(this.context, itemStrings);
        addTabs();
    }

    /**
     * Returns the panel's current items, reflecting any edits made since construction.
     */
    public String[] getValues() {
        return stringListPanel.getItems();
    }

    /**
     * Shares the resource used by toString, so the tree label and the string form match.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, strings[0]).toString();
    }

    public String toString() {
        return new StringResource(context, strings[1]).toString();
    }

    private void addTabs() {
        String title = stringListPanel.toString();
        // The only tab, titled by the panel's toString.
        tabs.addTab(title, stringListPanel);
    }

    /**
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError, for use from the static
     * initialiser.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XORs the character with a fixed key only when the input is one character long.
     */
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'e';
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index mod 5, then interns the string.
     */
    private static String decrypt(char[] array) {
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            array[i] ^= i % 5 == 0
                    ? 101
                    : i % 5 == 1
                    ? 67
                    : i % 5 == 2
                    ? 28
                    : i % 5 == 3
                    ? 51
                    : 'e';
        }
        return new String(array).intern();
    }
}
