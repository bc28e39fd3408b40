/*
 * A dialog for editing a ResourceDescriptor. It builds a ResourceEditorPanel from localized
 * caption and button strings plus the handler returned by dispatching a ResourceSelectEvent for
 * the descriptor. It then sets its title from that content and uses a fixed size. getDescriptor
 * reads the edited resource back from the content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

final class ResourceDialog
        extends StandardDialog {
    public ResourceDialog(EventContext context, ResourceDescriptor descriptor) {
        // The title starts empty because the content that formats it is only created in this same
        // call; setTitle fills it in once super returns.
        super(null, "", new ResourceEditorPanel(context, new StringResource(context, captionKey).toString(), new StringResource(context, buttonKey).toString(), new ResourceSelectEvent(context, descriptor).dispatch().getHandler()), context);
        setTitle(new StringResource(context, titleKey).toString(content.toString()));
        packed = false;
        setSize(470, 650);
    }

    public ResourceDescriptor getDescriptor() {
        // The content must implement DescriptorEditor, or this cast throws ClassCastException.
        return ((DescriptorEditor) getContent()).getResource();
    }

    private final static String titleKey;
    private final static String captionKey;
    private final static String buttonKey;

    static {
        titleKey = decode(toChars(""));
        captionKey = decode(toChars(""));
        buttonKey = decode(toChars(""));
    }

    // Removes the XOR mask from a string constant.
    private static String decode(char[] chars) {
        int m = chars.length;
        int j = m;
        char[] buffer = chars;
        // Characters are unmasked in place, each XORed with one of five keys picked by index
        // modulo 5.
        for (int i = 0; i < j; i++) {
            chars = buffer;
            int k = i;
            int n = chars[k];
            switch (i % 5) {
                case 0:
                    m = 29;
                    break;
                case 1:
                    m = 84;
                    break;
                case 2:
                    m = 65;
                    break;
                case 3:
                    m = 95;
                    break;
                default:
                    m = 112;
            }
            chars[k] = ((char) (n ^ m));
        }
        return new String(buffer).intern();
    }

    /**
     * Only a one-character input is XORed with 0x70 here.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x70));
        }
        return chars;
    }
}
