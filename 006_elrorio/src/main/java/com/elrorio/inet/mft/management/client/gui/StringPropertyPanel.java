/*
 * Edits one string-valued property: a label from the base class above a 20-column text field that
 * stretches horizontally. The field starts at the property type's default value, commit resets it
 * to that default, and getText and setText read and write the field directly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTextField;

public final class StringPropertyPanel extends EditorFlags {
    private static final int DEFAULT_COLUMNS = 20;

    private final JTextField valueField = new JTextField(DEFAULT_COLUMNS);

    public StringPropertyPanel(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        // Fills the field before layout; it throws ClassCastException when the descriptor's field
        // type is not a StringField.
        commit();
        addLabel(nameLabel);
        // Row 1 of column 0 puts the field under the label, with a 5-pixel top gap.
        add(valueField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
    }

    public String getText() {
        return valueField.getText();
    }

    public void setText(String value) {
        valueField.setText(value);
    }

    public void commit() {
        StringField fieldType = (StringField) descriptor.getFieldType();
        valueField.setText(fieldType.getDefaultValue());
    }
}
