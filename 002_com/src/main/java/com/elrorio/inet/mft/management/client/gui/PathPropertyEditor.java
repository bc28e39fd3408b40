/*
 * An editor for a path-valued property: a text field with a browse button beside it. The field
 * starts at the PathField default value, and the button opens a JFileChooser that accepts both
 * files and directories and fills the field through BrowseFileAction2. getValue and setValue only
 * read and write the field's text, so a typed path and a browsed path are treated the same.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PathField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class PathPropertyEditor extends PropertyPanel {

    private static final String browseLabel;
    private static final String mnemonic;
    private static final String chooserTitle;

    private static final int columnCount = 20;

    private final JTextField pathField;

    public PathPropertyEditor(EventContext context, PropertyDescriptor property) {
        super(context, property);
        boolean flagValue = PanelFlags.flag;
        pathField = new JTextField(columnCount);

        // Runs before the chooser is built and needs the property set by the superclass
        // constructor; a field type other than PathField throws ClassCastException in reset.
        reset();

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(this.context, chooserTitle).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        // Only the first character of the mnemonic resource is used, so that resource's text must
        // be non-empty or charAt(0) throws.
        JButton browseButton = new JButton(new BrowseFileAction2(
                new StringResource(this.context, browseLabel).toString(),
                new StringResource(this.context, mnemonic).toString().charAt(0), fileChooser, pathField));

        // Both components sit in grid row 1. The text field alone has weight 1.0 and horizontal
        // fill, so it takes all the extra width, and the button stays at its preferred size with a
        // 5-pixel gap on its left.
        GBC pathGbc = new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST);
        GBC browseGbc = new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST);

        addLabel(labelComponent);
        add(pathField, pathGbc);
        add(browseButton, browseGbc);
        if (Event.flag) {
            PanelFlags.flag = !flagValue;
        }
    }

    public String getValue() {
        return pathField.getText();
    }

    public void setValue(String value) {
        pathField.setText(value);
    }

    /**
     * Discards whatever is in the field and restores the property type's default path.
     */
    public void reset() {
        PathField type = (PathField)property.getFieldType();
        pathField.setText(type.getDefaultValue());
    }

    // XOR-decodes an obfuscated string constant
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'D');
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        String key = "JQi3D";
        for (int i = 0, n = chars.length; i < n; ++i) {
            chars[i] = (char)(chars[i] ^ key.charAt(i % key.length()));
        }

        return new String(chars).intern();
    }

    static {
        mnemonic = xorDecode(toXorChars(""));
        browseLabel = xorDecode(toXorChars(""));
        chooserTitle = xorDecode(toXorChars(""));
    }
}
