/*
 * Edits a boolean property as a pair of mutually exclusive radio buttons laid out under the
 * inherited label in a grid. The button captions come from StringResource lookups made through the
 * context, using keys built at class load. The initial selection comes from the property's
 * BooleanField default through reset. getValue and setValue carry the state as text produced and
 * parsed by Boolean, and setEnabled switches both buttons together.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class BooleanPropertyEditor extends PropertyPanel {

    private static final String trueLabelKey = xorDecode(toXorChars(""));

    private static final String falseLabelKey = xorDecode(toXorChars(""));

    private final JRadioButton trueButton;

    private final JRadioButton falseButton;

    public BooleanPropertyEditor(EventContext context, PropertyDescriptor pinfo) {
        super(context, pinfo);
        final boolean flag = StatusFlags.active;

        // The captions are looked up through the inherited context field rather than the
        // constructor argument.
        trueButton = new JRadioButton(new StringResource(this.context, trueLabelKey).toString());
        falseButton = new JRadioButton(new StringResource(this.context, falseLabelKey).toString());

        // The group keeps at most one of the two buttons selected.
        final ButtonGroup bg = new ButtonGroup();
        bg.add(trueButton);
        bg.add(falseButton);

        // The selection is set before layout, so the panel first appears showing the property's
        // default.
        reset();

        // Row 0 holds the label across both columns. Row 1 holds the true button in column 0 and
        // the false button in column 1, with the false button inset 5 pixels from its neighbour.
        add(labelComponent, new GBC().setGridX(0).setGridY(0).setGridWidth(2).setAnchor(GridBagConstraints.WEST)
                .setInsets(0, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeightX(1.0));
        rowIndex++;
        add(trueButton, new GBC().setGridX(0).setGridY(1).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
        add(falseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
        if (flag) {
            Event.state = !Event.state;
        }
    }

    public String getValue() {
        // Returns the text "true" or "false". When neither button is selected the result is
        // "false".
        return (trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE).toString();
    }

    public void setValue(String value) {
        // Boolean.valueOf yields true only for "true", ignoring case, so null or any other text
        // selects the false button.
        final Boolean flag = Boolean.valueOf(value);
        trueButton.setSelected(flag);
        falseButton.setSelected(!flag);
    }

    public void reset() {
        // Throws ClassCastException if the property's field type is not a BooleanField.
        final BooleanField bf = (BooleanField) property.getFieldType();
        trueButton.setSelected(bf.getDefaultValue());
        falseButton.setSelected(!bf.getDefaultValue());
    }

    public void setEnabled(boolean enabled) {
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
    }

    private static char[] toXorChars(String str) {
        char[] encoded = str.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 0x51;
        }
        return encoded;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        // Each character is XORed with the key for its index mod 5, so index 6 uses case 1 and key
        // 0x25. The array is modified in place and the result is interned.
        for (int i = 0, max = decoded.length; i < max; i++) {
            int decodingKey = 0;
            switch (i % 5) {
                case 0:
                    decodingKey = 0x56;
                    break;

                case 1:
                    decodingKey = 0x25;
                    break;

                case 2:
                    decodingKey = 0x50;
                    break;

                case 3:
                    decodingKey = 0x59;
                    break;

                default:
                    decodingKey = 0x51;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ decodingKey);
        }
        return new String(decoded).intern();
    }
}
