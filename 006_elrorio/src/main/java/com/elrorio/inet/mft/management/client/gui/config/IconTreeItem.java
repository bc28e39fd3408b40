/*
 * Plain tree node with fixed label text and a class-wide icon. The text and the icon location are
 * decoded once at class load, and the icon is read as a resource relative to a class resolved by
 * name.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.BaseTreeItem;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class IconTreeItem extends BaseTreeItem implements TreeItem {

    /**
     * Decoded once and passed to BaseTreeItem as the node text for every instance.
     */
    private static final String text = decrypt(toKeyChars(""));

    static Class iconClass;

    /**
     * Built once. A class name that does not resolve makes class initialisation fail with
     * NoClassDefFoundError.
     */
    private static final Icon icon = new ImageIcon((iconClass == null ? (iconClass = loadClass(decrypt(toKeyChars("")))) : iconClass).getResource(decrypt(toKeyChars(""))), "");

    public IconTreeItem(EventContext context) {
        super(context, text);
    }

    /**
     * Returns toString, so the tree shows whatever BaseTreeItem's toString yields.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the original exception as its
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XORs the character with a fixed key only for one-character input.
     */
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\\';
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then interns the string.
     */
    private static String decrypt(char[] array) {
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            array[i] ^= i % 5 == 0
                    ? 113
                    : i % 5 == 1
                    ? 7
                    : i % 5 == 2
                    ? 46
                    : i % 5 == 3
                    ? 119
                    : '\\';
        }
        return new String(array).intern();
    }
}
