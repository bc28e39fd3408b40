package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.types.DirectoryField;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.resources.StringResource;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Panel to edit a directory property descriptor.
 *
 * @see com.elrorio.util.reflection.PropertyDescriptor
 */
public final class DirectoryFieldPanel extends EditorFlags {

    /**
     * Dialog title resource key.
     */
    private static final String DIALOG_TITLE_KEY = decode(prepare(""));

    /**
     * Button text.
     */
    private static final String BUTTON_TEXT_KEY = decode(prepare(""));

    /**
     * Button mnemonic.
     */
    private static final String BUTTON_MNEMONIC_KEY = decode(prepare(""));

    /**
     * Field column count.
     */
    private static final int COLUMNS = 20;

    /**
     * Field for entering path.
     */
    private final JTextField pathField;

    /**
     * Constructor.
     *
     * @param context An event context
     * @param property A directory property definition
     */
    public DirectoryFieldPanel(EventContext context, PropertyDescriptor property) {
        super(context, property);

        pathField = new JTextField(COLUMNS);

        commit();

        // create file chooser and button
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, DIALOG_TITLE_KEY).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        JButton browseButton = new JButton(new BrowseFileAction2(
                new StringResource(context, BUTTON_TEXT_KEY).toString(),
                new StringResource(context, BUTTON_MNEMONIC_KEY).toString().
                        charAt(0), fileChooser, pathField));

        // layout
        addLabel(nameLabel);
        add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).
                setInsets(5, 0, 0, 0).setFill(2).
                setAnchor(17));
        add(browseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(17));
    }

    /**
     * Path getter.
     *
     * @return String
     */
    public String getText() {
        return pathField.getText();
    }

    /**
     * Path setter.
     *
     * @param value Path
     */
    public void setText(String value) {
        pathField.setText(value);
    }

    /**
     * Reset to default.
     */
    public void commit() {
        DirectoryField field = (DirectoryField)descriptor.getFieldType();
        pathField.setText(field.getDefaultValue());
    }

    /**
     * First step of decoding an encoded string constant.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    /**
     * Second step of decoding an encoded string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
