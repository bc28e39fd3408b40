/*
 * Edits a boolean property with two mutually exclusive radio buttons laid out under the inherited
 * name label in a two-column grid. The constructor selects the field type's default value through
 * commit. getText and setText convert between that selection and Boolean text. setEnabled changes
 * only the two radio buttons, not the name label.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.resources.StringResource;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class BooleanFieldEditor extends EditorFlags {

    /**
     * Resource keys that StringResource resolves into the texts of the two radio buttons.
     */
    private static final String trueLabelKey = decodeString(decodeChars(""));
    private static final String falseLabelKey = decodeString(decodeChars(""));
    private final JRadioButton trueRadio;
    private final JRadioButton falseRadio;

    public BooleanFieldEditor(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        int level = ControlFlags.flag;
        trueRadio = new JRadioButton(new StringResource(this.context, trueLabelKey).toString());
        falseRadio = new JRadioButton(new StringResource(this.context, falseLabelKey).toString());
        // The ButtonGroup keeps at most one of the two buttons selected, so selecting one clears
        // the other.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(trueRadio);
        radioGroup.add(falseRadio);
        // commit casts the descriptor's field type to BooleanField, so any other field type makes
        // this constructor throw ClassCastException.
        commit();
        // The name label goes in row 0, spans both columns, fills horizontally and takes all spare
        // width (weightX 1.0).
        add(
                nameLabel,
                new GBC()
                .setGridX(0).setGridY(0)
                .setGridWidth(2)
                .setAnchor(GridBagConstraints.WEST)
                .setInsets(0, 0, 0, 0)
                .setFill(GridBagConstraints.HORIZONTAL)
                .setWeightX(1.0));
        sequence++;
        // The true button goes in row 1, column 0, with a 5 px top gap below the label.
        add(
                trueRadio,
                new GBC()
                .setGridX(0).setGridY(1)
                .setInsets(5, 0, 0, 0)
                .setAnchor(GridBagConstraints.WEST));
        // The false button sits beside the true button in column 1; its extra 5 px left inset
        // separates the two.
        add(
                falseRadio,
                new GBC()
                .setGridX(1).setGridY(1)
                .setInsets(5, 5, 0, 0)
                .setAnchor(GridBagConstraints.WEST));
        if (level != 0) {
            Event.toggleFlag = !Event.toggleFlag;
        }
    }

    public String getText() {
        // Returns "true" only when the true button is selected, so a state with neither button
        // selected also yields "false".
        Boolean value = trueRadio.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        return value.toString();
    }

    public void setText(String text) {
        // Boolean.valueOf ignores case and gives false for null or any other text: "TRUE" selects
        // the true button, while "yes" or null selects the false button.
        Boolean value = Boolean.valueOf(text);
        trueRadio.setSelected(value);
        falseRadio.setSelected(!value);
    }

    /**
     * Resets the selection to the field type's default value; whatever the user had selected is
     * overwritten.
     */
    public void commit() {
        BooleanField field = (BooleanField) descriptor.getFieldType();
        trueRadio.setSelected(field.getDefaultValue());
        falseRadio.setSelected(!field.getDefaultValue());
    }

    public void setEnabled(boolean enabled) {
        trueRadio.setEnabled(enabled);
        falseRadio.setEnabled(enabled);
    }

    /**
     * Only an input of exactly one char is changed, by XOR with 0x27; other lengths pass through
     * untouched, and the array comes fresh from toCharArray.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x27;
        }
        return cs;
    }

    // Restores an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] cs) {
        // cs is changed in place, and positions 0, 5, 10… all use the first key because the key
        // cycles on i % 5.
        int length = cs.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 39;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning returns the pooled instance, so equal constants share one String object.
        return new String(cs).intern();
    }
}
