/*
 * A tree node for the key ring with a fixed icon and an id obtained once through GetIdRequest. Its
 * constructor passes name to BaseTreeItem, registers one item whose value is a localized title,
 * and then calls update. The three string constants are built during class initialization by
 * encrypt and decrypt.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.BaseTreeItem;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyRingNode extends BaseTreeItem implements TreeItem, Identifiable {

    private static final String name = decrypt(encrypt(""));
    private static final String titleKey2 = decrypt(encrypt(""));
    private static final String iconPath = decrypt(encrypt(""));
    /**
     * Static fields initialize in textual order, so iconPath must stay declared above icon, which
     * reads it.
     */
    private static final Icon icon = new ImageIcon(KeyRingNode.class.getClassLoader().getResource(iconPath), "");

    /**
     * Instance initializers run after super(context, name) returns, so this reads the inherited
     * context field rather than the constructor parameter; the final id stays the same for the
     * node's lifetime.
     */
    private final String id = new GetIdRequest(context).fire().getId().toString();

    public KeyRingNode(EventContext context) {
        super(context, name);
        // The item is keyed by the same name passed to the super constructor, and update is called
        // only after the item is added.
        addItem(name, new StringResource(this.context, titleKey2).toString());
        update();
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

    private static char[] encrypt(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is flipped against a fixed value first; longer inputs are left
            // for decrypt alone.
            chars[0] = (char) (chars[0] ^ 32);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decrypt(final char[] chars) {
        final int n = chars.length;
        char[] charArray = chars;
        for (int i = 0; i < n; ++i) {
            // i % 5 picks the case, so position 6 uses case 1 and every fifth position, starting
            // at 4, takes the default.
            charArray[i] = (char) (charArray[i] ^ getInputStringEncrypt(i % 5));
        }
        return new String(charArray).intern();
    }

    private static int getInputStringEncrypt(final int n) {
        switch (n) {
            case 0: {
                return 105;
            }
            case 1: {
                return 8;
            }
            case 2: {
                return 60;
            }
            case 3: {
                return 59;
            }
            default: {
                return 32;
            }
        }
    }
}
