/*
 * Provides a key store tree node: its constructor passes a decoded node key to AbstractTreeNode,
 * labels that key with a resource string and then calls initialize. Each instance gets its own id
 * from a GetIdRequest, while one icon is shared and loaded in the static block. All strings are
 * produced by passing literals through toXorChars and then xorToString.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.AbstractTreeNode;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyStoreTreeNode extends AbstractTreeNode implements TreeItem, Identifiable {

    private static final String labelKey;
    private static final String iconPath;

    private static final Icon icon;
    /**
     * The initializer runs after the superclass constructor returns, so context is already set,
     * and before the constructor body that follows it.
     */
    private final String id = new GetIdRequest(context).fire().getId().toString();
    static Class loaderClass;
    private static final String nodeKey;

    public KeyStoreTreeNode( EventContext context ) {
        // The same nodeKey serves as the node's key and as the key whose label is set on the next
        // line.
        super(context, nodeKey);
        setLabel(nodeKey, new StringResource(this.context, labelKey).toString());
        initialize();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    // Resolves a class by name, reporting a missing class as NoClassDefFoundError.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed here, by XOR with 0x44; xorToString then XORs
            // it again with its position-0 value 0x17.
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // Second step: XORs the characters in place with a repeating five-value key.
    private static String xorToString(char[] chars) {
        int rows = chars.length;
        // The key value is picked by position modulo 5 and applied in place. For example, index 3
        // gives 3 % 5 = 3, so 0x45.
        for (int column = 0; rows > column; ++column) {
            switch (column % 5) {
                case 0:
                    chars[column] ^= 0x17;
                    break;
                case 1:
                    chars[column] ^= 0x43;
                    break;
                case 2:
                    chars[column] ^= 0x23;
                    break;
                case 3:
                    chars[column] ^= 0x45;
                    break;
                case 4:
                    chars[column] ^= 0x44;
                    break;
            }
        }
        return new String(chars).intern();
    }

    static {
        nodeKey = KeyStoreTreeNode.xorToString(KeyStoreTreeNode.toXorChars(""));
        iconPath = KeyStoreTreeNode.xorToString(KeyStoreTreeNode.toXorChars(""));
        labelKey = KeyStoreTreeNode.xorToString(KeyStoreTreeNode.toXorChars(""));
        // If loaderClass is still null, it loads and stores the class named by the decoded
        // literal, then resolves iconPath through that class's loader.
        icon = new ImageIcon((loaderClass == null ? (KeyStoreTreeNode.loaderClass = KeyStoreTreeNode.loadClass(KeyStoreTreeNode.xorToString(KeyStoreTreeNode.toXorChars("")))) : loaderClass).getClassLoader().getResource(iconPath),
                "");
    }
}
