/*
 * Renders list entries that are TaggedProperties by showing their tag, with a localized text
 * standing in for an empty tag. Any other value keeps the default rendering.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TaggedPropertiesCellRenderer extends DefaultListCellRenderer {

    private static final String resourceKey = xorDecode(toXorChars(""));

    /**
     * Resolved once in the constructor, so a language change needs a new renderer.
     */
    private final String emptyTagText;


    public TaggedPropertiesCellRenderer(EventContext context) {
        StringResource resource = new StringResource(context, resourceKey);
        emptyTagText = resource.toString();
    }


    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // DefaultListCellRenderer returns itself, so the setText and setIcon calls below change
        // the component that is returned.
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof TaggedProperties) {
            TaggedProperties item = (TaggedProperties)value;
            String tag = item.getTag();
            // Calls equals on the tag, so getTag must not return null here.
            if (tag.equals("")) {
                tag = emptyTagText;
            }
            setIcon(null);
            setText(tag);
        }
        return component;
    }

    /**
     * Decodes the array in place and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= mask(index);
        }
        return new String(chars).intern();
    }

    // Repeating five-value key used to decode the string constants.
    private static int mask(int index) {
        switch (index % 5) {
            case 1:
                return 19;
            case 2:
                return 80;
            case 3:
                return ':';
            case 4:
                return 7;
            default:
                return 15;
        }
    }

    /**
     * A single character is XORed with 7 here and then with 15 by xorDecode.
     */
    private static char[] toXorChars(String value) {
        char[] bytes = value.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 7;
        }
        return bytes;
    }

}
