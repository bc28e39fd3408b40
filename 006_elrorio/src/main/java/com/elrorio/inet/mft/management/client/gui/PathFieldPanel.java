/*
 * Property editor for a path field: a text field holding the path and a browse button whose action
 * is given a file chooser and that same text field. commit resets the text to the PathField
 * default, and the constructor calls it first so the field starts with that default. getText and
 * setText read and replace the path text directly.
 */
package com.elrorio.inet.mft.management.client.gui;



import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PathField;
import com.elrorio.util.resources.StringResource;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class PathFieldPanel extends EditorFlags {
    private static final String titleKey = xorToString(toXorChars(""));
    private static final String mnemonicKey = xorToString(toXorChars(""));
    private static final int textColumns = 20;
    private final JTextField pathField = new JTextField(textColumns);
    private static final String buttonTextKey = xorToString(toXorChars(""));

    public PathFieldPanel(EventContext eventContext, PropertyDescriptor propertyDescriptor) {
        super(eventContext, propertyDescriptor);
        // Runs after super so descriptor is set; pathField is already built because field
        // initializers run before the constructor body.
        commit();
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setDialogTitle(new StringResource(this.context, titleKey).toString());
        // Mode 2 is JFileChooser.FILES_AND_DIRECTORIES, so both files and directories can be
        // chosen.
        jFileChooser.setFileSelectionMode(2);
        // Only the first character of the mnemonic resource is used; an empty resource would throw
        // StringIndexOutOfBoundsException.
        JButton jButton = new JButton(new BrowseFileAction2(new StringResource(this.context, buttonTextKey).toString(), new StringResource(this.context, mnemonicKey).toString().charAt(0), jFileChooser, this.pathField));
        addLabel(this.nameLabel);
        // Row 1, below the label: fill 2 is HORIZONTAL and anchor 17 is WEST, so the path field
        // stretches while the button in column 1 keeps its size.
        add(this.pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0d).setInsets(5, 0, 0, 0).setFill(2).setAnchor(17));
        add(jButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(17));
    }

    public String getText() {
        return this.pathField.getText();
    }

    public void setText(String text) {
        this.pathField.setText(text);
    }

    @Override
    public void commit() {
        this.pathField.setText(((PathField) this.descriptor.getFieldType()).getDefaultValue());
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'N');
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String xorToString(char[] chars) {
        char key;
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    key = 'b';
                    break;
                case 1:
                    key = '3';
                    break;
                case 2:
                    key = '>';
                    break;
                case 3:
                    key = '>';
                    break;
                default:
                    key = 'N';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
