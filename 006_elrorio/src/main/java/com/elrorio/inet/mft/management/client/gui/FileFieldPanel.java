/*
 * Editor row for a file-path property: a labelled text field plus a browse button tied to a file
 * chooser limited to plain files. The field starts at the default value of the descriptor's
 * FileField type, and commit() resets it to that value. getText and setText read and write the
 * path directly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.resources.StringResource;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class FileFieldPanel extends EditorFlags {

    private static final String buttonTextKey = decodeString(xorChars(""));
    private static final String chooserTitleKey = decodeString(xorChars(""));
    private static final String mnemonicKey = decodeString(xorChars(""));
    /**
     * Column count given to the text field, which sets its preferred width.
     */
    private static final int columnCount = 20;

    /**
     * Field initialisers run before the constructor body, so the commit() call there can already
     * fill this field.
     */
    private final JTextField pathField = new JTextField(columnCount);

    public FileFieldPanel(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);

        commit();

        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, chooserTitleKey).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // The mnemonic is the first character of its resource string, and charAt(0) throws if that
        // string is empty.
        final JButton browseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, buttonTextKey).toString(),
                new StringResource(this.context, mnemonicKey).toString().charAt(0), chooser, pathField));

        addLabel(nameLabel);
        // Row 1, column 0 takes all spare horizontal width (weightX 1.0, horizontal fill), which
        // leaves the button at its natural size in column 1.
        add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        add(browseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
    }

    public String getText() {
        return pathField.getText();
    }

    public void setText(String value) {
        this.pathField.setText(value);
    }

    public void commit() {
        // The descriptor's field type must be a FileField; any other type raises
        // ClassCastException here.
        FileField fileField = (FileField) descriptor.getFieldType();
        pathField.setText(fileField.getDefaultValue());
    }

    // Decodes a string constant with a five-character XOR key.
    private static String decodeString(char[] chars) {
        // The key comes from the index modulo 5, each char is XORed in place, and the interned
        // string is returned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-char input gets an extra XOR with the same value the fifth key slot uses.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 24);
        }
        return chars;
    }
}
