/*
 * A plain tree node with a fixed label key and a class-wide icon, and no details panel. The label
 * is passed to the AbstractTreeNode constructor. getText returns toString, whose result depends on
 * AbstractTreeNode.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AbstractTreeNode;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ResourceNode extends AbstractTreeNode implements TreeItem {

    /**
     * Computed once at class load and passed to the superclass constructor of every instance.
     */
    private static final String str = toString(xorToChars(""));

    static Class resourceClass;

    /**
     * Loaded once per class. A missing class makes loadClass throw NoClassDefFoundError during
     * class initialization.
     */
    private static final Icon icon = new ImageIcon(
            (resourceClass != null ? resourceClass : (resourceClass = loadClass(toString
                    (xorToChars(""))))).getResource(toString
                     (xorToChars("")))  , ""); 

    public ResourceNode(EventContext context) {
        super(context, str);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    /**
     * Changes only a one-character input, by XOR with a fixed constant. Input of any other length
     * is returned unchanged.
     */
    private static char[] xorToChars(String in) {
        char[] charArray = in.toCharArray();
        if (charArray.length == 1)
            charArray[0] = (char) (charArray[0] ^ 45);
        return charArray;
    }
    /**
     * This static toString(char[]) is an overload and is separate from the no-argument toString
     * that getText calls. It XORs each character by index modulo 5 and interns the result.
     */
    private static String toString(final char[] decodeChars) {
        final int size = decodeChars.length;
        char[] array = decodeChars;
        for (int i = 0; i < size; i++) {
                array[i] = (char) (array[i] ^ ((i % 5 == 2) ? 81 : ((i % 5 == 0) ? 121 : ((i % 5 == 1) ? 63 : ((i % 5 == 3) ? 41 : 45)))));
        }
        return new String(array).intern();
    }
}
