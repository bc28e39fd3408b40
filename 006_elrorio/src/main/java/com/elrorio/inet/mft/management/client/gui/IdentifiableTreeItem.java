/*
 * Tree node that carries an identifier. On construction it fires a GetIdRequest through the event
 * context and keeps the result as a string. It then registers one item titled from a string
 * resource and refreshes itself. Its node name, resource key and icon are static values, built
 * once in the class initializer from character arrays that are XOR-masked by position.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class IdentifiableTreeItem extends BaseTreeItem implements TreeItem, Identifiable
{
    private static final String nodeName;
    private static final String titleKey3;
    private static final Icon ICON;
    private final String id;

    public IdentifiableTreeItem(EventContext aContext)
    {
        super(aContext, nodeName);
        // The id is captured once here and never recomputed; getId returns this same string for
        // the node's lifetime.
        id = new GetIdRequest(context).fire().getId().toString();
        addItem(nodeName, new StringResource(context, titleKey3).toString());
        update();
    }

    public String getText()
    {
        return toString();
    }

    public Icon getIcon()
    {
        return ICON;
    }

    public String getId()
    {
        return id;
    }

    static Class resourceClass;

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps it as the
     * cause, so a failed lookup fails the static initializer that calls this.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    static 
    {
        nodeName = decrypt(toKeyChars(""));

        titleKey3 = decrypt(toKeyChars(""));

        // resourceClass is loaded by name only when the field is still null and is then cached
        // there; the icon image is looked up relative to that class.
        ICON = new ImageIcon((
                resourceClass == null ?
                resourceClass = loadClass(decrypt(toKeyChars(""))) : resourceClass
            ).getResource(decrypt(toKeyChars(""))), "");
    }

    private static char[] toKeyChars(String key)
    {
        char[] ca = key.toCharArray();
        if (ca.length == 1) ca[0] ^= KEY_MASK;
        return ca;
    }

    /**
     * Masks the array in place: position i uses one of five masks chosen by i % 5, so index 7 gets
     * KEY_CHAR2 and index 4 gets KEY_CHARN. The result is interned.
     */
    private static String decrypt(final char[] ca)
    {
        for (int i = 0, n = ca.length; i < n; i++) {
            int mask;
            switch (i % KEY_LENGTH) {
                case 0: mask = KEY_CHAR0; break;
                case 1: mask = KEY_CHAR1; break;
                case 2: mask = KEY_CHAR2; break;
                case 3: mask = KEY_CHAR3; break;
                default: mask = KEY_CHARN;
            }
            ca[i] ^= mask;
        }

        return new String(ca).intern();
    }

    /**
     * Compile-time constants, so the static initializer above can use them through decrypt even
     * though they are declared after it.
     */
    private static final int KEY_MASK = 0x2f;
    private static final int KEY_LENGTH = 5;
    private static final int KEY_CHAR0 = KEY_MASK ^ 0x34;
    private static final int KEY_CHAR1 = KEY_MASK ^ 0x14;
    private static final int KEY_CHAR2 = KEY_MASK ^ 0x01;
    private static final int KEY_CHAR3 = KEY_MASK ^ 0x29;
    private static final int KEY_CHARN = KEY_MASK ^ 0x00;
}
