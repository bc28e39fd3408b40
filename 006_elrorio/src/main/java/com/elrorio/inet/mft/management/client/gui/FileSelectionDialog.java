/*
 * Wraps a descriptor panel in a standard dialog for choosing or editing a virtual file descriptor.
 * One constructor opens an empty panel under the add title. The other builds the panel in its
 * other mode, switches to the edit title and preloads a descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

public final class FileSelectionDialog extends StandardDialog {

    private static final String titleKey = decodeChars(stringToChars(""));
    private static final String editTitleKey = decodeChars(stringToChars(""));
    private final DescriptorPanel contentPanel;

    /***************************************************** PUBLIC **********************************************************/

    public FileSelectionDialog(EventContext eventContext, ResourceDescriptor[] descriptors) {
        super(null, new StringResource(eventContext, titleKey).toString(), new DescriptorPanel(eventContext, descriptors, true), eventContext);
        // The panel is created inline in the super call, so it is recovered from the dialog's
        // content and cast back.
        this.contentPanel = (DescriptorPanel) getContent();
    }

    public FileSelectionDialog(EventContext eventContext, VirtualFileDescriptor descriptor, ResourceDescriptor[] descriptors) {
        super(null, new StringResource(eventContext, titleKey).toString(), new DescriptorPanel(eventContext, descriptors, false), eventContext);
        // Replaces the title set by the super call, using the inherited context field.
        setTitle(new StringResource(this.context, editTitleKey).toString());
        this.contentPanel = (DescriptorPanel) getContent();
        this.contentPanel.setDescriptor(descriptor);
    }

    public VirtualFileDescriptor getSelectedDescriptor() {
        // Builds a new descriptor from the panel's current fields on every call, rather than
        // returning the one passed in.
        return contentPanel.createDescriptor();
    }

    /*********************************************************************************************************************/
    /*************************************************** PRIVATE *********************************************************/
    /*********************************************************************************************************************/

    private static char[] stringToChars(String s) {
        // Only a one-character input is changed, by XOR with 0x48; the argument string itself is
        // untouched.
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x48);
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        int counter = 0;
        // Each char is XORed in place with one of five keys chosen by index modulo 5; for example,
        // index 7 gives 7 % 5 = 2 and key 0x3E.
        for(int i = 0, size = chars.length; i < size; i++) {
            switch (i % 5) {
                case 0:
                    counter = 0x75;
                    break;
                case 1:
                    counter = 0x5B;
                    break;
                case 2:
                    counter = 0x3E;
                    break;
                case 3:
                    counter = 0x7F;
                    break;
                default:
                    counter = 0x48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ counter);
        }

        return new String(chars).intern();
    }

}
