/*
 * Edits a file-path property as a text field with a browse button beside it. The constructor first
 * resets the field to the FileField default. It then builds a files-only JFileChooser with a
 * localized title and gives it, with the text field, to a BrowseFileAction2 whose label and
 * mnemonic come from string resources. getValue and setValue read and write the text field
 * directly, so whatever is typed or chosen is the panel's value. With GridBag constraints, the
 * field sits on row 1, column 0, stretching horizontally, and the button sits in column 1.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class FileFieldPanel extends PropertyPanel {

    /**
     * Resource key for the chooser title, set in the static block below and resolved against the
     * context for each panel.
     */
    private static final String chooserTitleKey;
    private static final String browseLabelKey = decodeString(toXorChars(""));
    private static final String mnemonicKey;
    /**
     * Preferred width of the path field, in text columns.
     */
    private static final int textColumns = 20;

    private final JTextField pathField = new JTextField(textColumns);

    static {
        chooserTitleKey = decodeString(toXorChars(""));
        mnemonicKey = decodeString(toXorChars(""));
    }

    public FileFieldPanel(EventContext context, PropertyDescriptor property) {
        super(context, property);

        // reset can run this early because it touches only pathField, which its field initializer
        // has already created.
        this.reset();

        JFileChooser chooser = new JFileChooser();

        chooser.setDialogTitle((new StringResource(this.context, chooserTitleKey)).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // charAt(0) takes the first character of the resolved mnemonic text; an empty resource
        // string would throw StringIndexOutOfBoundsException here.
        JButton browseButton = new JButton(new BrowseFileAction2((new StringResource(this.context, browseLabelKey)).toString(),
                (new StringResource(this.context, mnemonicKey)).toString().charAt(0), chooser, this.pathField));

        this.addLabel(this.labelComponent);
        // A weightX of 1.0 gives the text field all extra horizontal space, so the button keeps
        // its preferred width; the button's left inset of 5 separates it from the field.
        this.add(this.pathField, (new GBC()).setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        this.add(browseButton, (new GBC()).setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
    }

    public String getValue() {
        return this.pathField.getText();
    }

    public void setValue(String value) {
        this.pathField.setText(value);
    }

    public void reset() {
        // The cast requires the property's field type to be a FileField; any other type throws
        // ClassCastException.
        FileField field = (FileField) property.getFieldType();

        this.pathField.setText(field.getDefaultValue());
    }

    /**
     * A one-character input is XORed with 0x29 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the embedded strings.
    private static String decodeString(char[] chars) {
        // The key is chosen by index modulo 5, e.g. index 4 and index 9 both use 41.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
