/*
 * Edits one integer property in the form built by EditorFlags. The constructor sizes an
 * IntegerSpinner from the IntegerField's bounds, step and default, then places the name label with
 * the spinner below it. getText and setText pass the spinner value as a decimal string, and commit
 * sets the spinner back to the field's default.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

public final class IntegerFieldEditor extends EditorFlags {

    private final IntegerSpinner valueSpinner;

    public IntegerFieldEditor(EventContext context, PropertyDescriptor pd) {
        super(context, pd);
        IntegerField f = (IntegerField) descriptor.getFieldType();
        valueSpinner = new IntegerSpinner(f.getMinValue(), f.getMaxValue(), f.getStepValue(), f.getDefaultValue());
        commit();
        addLabel(nameLabel);
        add(valueSpinner, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(17));
    }

    public String getText() {
        return Integer.toString(valueSpinner.getIntValue());
    }

    public void setText(String value) {
        // Integer.parseInt throws NumberFormatException for text such as "12a" or "", and the
        // spinner then keeps its old value.
        valueSpinner.setIntValue(Integer.parseInt(value));
    }

    public void commit() {
        IntegerField f = (IntegerField) descriptor.getFieldType();
        valueSpinner.setIntValue(f.getDefaultValue());
    }
}
