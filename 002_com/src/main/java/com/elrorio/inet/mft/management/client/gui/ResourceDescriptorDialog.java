/*
 * A dialog that wraps a ResourceEditorPanel for a given resource descriptor. Before the panel can
 * be built, the constructor runs a ResourceTypeQuery for that descriptor and passes its result to
 * the panel. The window title is a string resource formatted with the content's text, and
 * getDescriptor returns the descriptor held by the editor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceDescriptorDialog extends StandardDialog {

    private static final String title = decode(toXorChars(""));
    private static final String contentTitle = decode(toXorChars(""));
    private static final String contentDescription = decode(toXorChars(""));

    public ResourceDescriptorDialog(EventContext context, ResourceDescriptor descriptor) {
        // The placeholder title given to super is replaced on the next line. The real title needs
        // content, which exists only after super has returned.
        super(null, "", new ResourceEditorPanel(context, new StringResource(context, contentTitle).toString(), new StringResource(context, contentDescription).toString(), new ResourceTypeQuery(context, descriptor).executeForResult().getResult()), context);
        setTitle(new StringResource(context, title).toString(content.toString()));
        // packed is cleared and a fixed size is set instead.
        packed = false;
        setSize(470, 650);
    }

    public ResourceDescriptor getDescriptor() {
        // The cast expects the dialog's content to be a ResourceDescriptorEditor.
        ResourceDescriptorEditor editor = (ResourceDescriptorEditor) getContent();
        return editor.getDescriptor();
    }

    // Single-character strings get an extra XOR before the cyclic key is applied.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character input takes this extra XOR before the cyclic pass.
            chars[0] = (char) (chars[0] ^ 'R');
        }
        return chars;
    }

    // XORs every character with a five-value cyclic key.
    private static String decode(char[] valueChars) {
        for (int i = 0, len = valueChars.length; i < len; i++) {
            int val;
            switch (i % 5) {
                case 0: val = 27; break;
                case 1: val = 89; break;
                case 2: val = 50; break;
                case 3: val = '"'; break;
                default: val = 'R';
            }
            valueChars[i] = (char) (valueChars[i] ^ val);
        }
        return new String(valueChars).intern();
    }

}
