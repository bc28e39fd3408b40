/*
 * Modal-style chooser dialog that wraps a ResourceChooser and returns the ResourceDescriptor the
 * user picked. Its title comes from a StringResource key. It uses a fixed 470 by 650 size instead
 * of packing, and getDescriptor reads the choice back from the dialog's content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

final class DescriptorDialog extends StandardDialog {

    /**
     * Resource key that is resolved through StringResource into the dialog title.
     */
    private static final String title = decodeChars(stringToChars(""));

    public DescriptorDialog(EventContext context) {
        super(null, new StringResource(context, title).toString(), new ResourceChooser(context, true), context);
        // packed is cleared and an explicit width and height are set, so the size comes from these
        // numbers.
        packed = false;
        setSize(470, 650);
    }

    public ResourceDescriptor getDescriptor() {
        // The constructor installs a ResourceChooser as content, which this cast relies on.
        return ((ResourceChooser) getContent()).getResource();
    }

    /**
     * A single-character input is XORed; others pass through.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-value rolling key.
    private static String decodeChars(char[] c) {
        // The characters are changed in place using keys cycled by index modulo 5, and the
        // interned String is returned.
        int i = 0;
        for (int n = c.length; n > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 5;
                    break;
            }
            c[i] ^= key;
        }

        return new String(c).intern();
    }

}
