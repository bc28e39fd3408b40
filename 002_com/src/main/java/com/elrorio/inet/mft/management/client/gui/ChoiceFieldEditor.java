/*
 * Edits a choice-typed property with a combo box listing the field's variants. When the field is
 * optional, the combo can be gated by a check box. getText yields the selected variant unless the
 * check box exists and is cleared, in which case it yields an empty string. setText and commit
 * drive the same two controls. optionCheckBox is null for a mandatory field, and every method
 * tests for that before touching it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public final class ChoiceFieldEditor extends EditorFlags {

    /**
     * Set to null when the field is mandatory or when AbstractEventBinder.active is true at
     * construction; in both cases a name label is added instead.
     */
    private JCheckBox optionCheckBox;
    private final JComboBox choiceCombo;

    public ChoiceFieldEditor(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        ChoiceField field = (ChoiceField) propertyDescriptor.getFieldType();
        choiceCombo = new JComboBox(field.getVariants());
        if (field.isOptional()) {
            optionCheckBox = new JCheckBox(displayName);
            new EnablingController(optionCheckBox, choiceCombo);
            add(optionCheckBox, (new GBC()).setGridX(0).setGridY(0).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(17));
            if (AbstractEventBinder.active) {
                addLabel(nameLabel);
                optionCheckBox = null;
            }
        } else {
            addLabel(nameLabel);
            optionCheckBox = null;
        }
        add(choiceCombo, (new GBC()).setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(17));
        // With no variants there is nothing to pick, so the combo and any check box are disabled.
        if (choiceCombo.getModel().getSize() == 0) {
            choiceCombo.setEnabled(false);
            if (optionCheckBox != null) {
                optionCheckBox.setEnabled(false);
            }
        }
    }

    @Override
    public String getText() {
        if (optionCheckBox == null || optionCheckBox.isSelected()) {
            // A mandatory field, or an optional one whose box is ticked, reports the combo's
            // current variant as text.
            return choiceCombo.getSelectedItem().toString();
        } else {
            return "";
        }
    }

    @Override
    public void setText(String value) {
        // A valid string selects the matching variant and ticks the box. A non-editable JComboBox
        // ignores a value not in its list and keeps the old selection. An invalid string, or
        // AbstractEventBinder.active, leaves the box cleared.
        if (StringTools.isValidString(value)) {
            choiceCombo.setSelectedItem(value);
            if (optionCheckBox == null) return; else {
                optionCheckBox.setSelected(true);
            }
            if (!AbstractEventBinder.active) return;
        }
        if (optionCheckBox != null) {
            optionCheckBox.setSelected(false);
        }
    }

    @Override
    public void commit() {
        if (optionCheckBox != null) {
            optionCheckBox.setSelected(false);
        }
        // Resets the editor to the first variant, with the optional box cleared.
        choiceCombo.setSelectedIndex(0);
    }
}
