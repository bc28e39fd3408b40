/*
 * A dialog for choosing a virtual file, whose content is a VirtualFileDescriptorPanel built over
 * the given VFS resource configurations. One constructor opens it empty and passes true to the
 * panel. The other passes false, replaces the title and preloads an existing descriptor for
 * editing. getSelectedFile has the panel build a descriptor from its current fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

public final class FileSelectionDialog extends StandardDialog {

    private static final String dialogTitle = decode(prepare(""));
    private static final String titleText = decode(prepare(""));

    private final VirtualFileDescriptorPanel content;

    public FileSelectionDialog(EventContext ec, ResourceDescriptor[] vfsConfigurations) {
        super(null, new StringResource(ec, dialogTitle).toString(), new VirtualFileDescriptorPanel(ec, vfsConfigurations, true), ec);
        // The panel is created inside the super call, so it is taken back from getContent and cast
        // to keep a typed reference to it.
        content = (VirtualFileDescriptorPanel)getContent();
    }

    public FileSelectionDialog(EventContext ec, VirtualFileDescriptor descriptor, ResourceDescriptor[] vfsConfigurations) {
        super(null, new StringResource(ec, dialogTitle).toString(), new VirtualFileDescriptorPanel(ec, vfsConfigurations, false), ec);
        content = (VirtualFileDescriptorPanel)getContent();
        // Replaces the title given to the superclass, using the inherited context for the lookup.
        setTitle(new StringResource(context, titleText).toString());
        content.setDescriptor(descriptor);
    }

    public VirtualFileDescriptor getSelectedFile() {
        // Builds a new descriptor from the panel's fields at the time of the call.
        return content.createDescriptor();
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'o';
        }
        return chars;
    }

    // Restores a protected string constant with a repeating five-key XOR.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] =
                (char) (chars[i] ^ (mod == 0 ? 'k' : mod == 1 ? '\032' :
                    mod == 2 ? '9' : mod == 3 ? '/' : 'o'));
        }
        return new String(chars).intern();
    }

}
