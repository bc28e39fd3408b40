/*
 * Wraps a ResourceSelectionPanel in a standard dialog sized 470 by 650 and exposes the resource
 * descriptor chosen in that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceSelectionDialog extends StandardDialog {

    private static final String title = decode(toXorChars(""));

    public ResourceSelectionDialog(EventContext ctx) {
        super(null, new StringResource(ctx, title).toString(), new ResourceSelectionPanel(ctx, true), ctx);
        packed = false;
        setSize(470, 650);
    }

    public ResourceDescriptor getResourceDescriptor() {
        // The cast holds because the constructor always supplies a ResourceSelectionPanel as the
        // dialog's content.
        return ((ResourceSelectionPanel) getContent()).getResourceDescriptor();
    }

    /**
     * Only a one-character string is XORed, with 0x58; other lengths are unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x58;
        return chars;
    }

    /**
     * Each character is XORed in place with a key cycling by position mod 5 (65, 45, 38, 42, 88);
     * the result is interned.
     */
    private static String decode(char[] ca) {
        for (int i = 0, caLength = ca.length; i < caLength; i++)
            ca[i] ^= (i%5 == 0 ? 65 : i%5 == 1 ? 45 : i%5 == 2 ? 38 : i%5 == 3 ? 42 : 88);
        return new String(ca).intern();
    }
}
