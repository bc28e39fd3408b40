/*
 * Pairs a label that shows an object property's name with a value editor set to that property's
 * type, and adds both as one line of a GridBagPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.reflection.ObjectProperty;

import javax.swing.JLabel;

final class PropertyRow {
    private final JLabel label;
    private final ValueEditorPanel editor;
    private final ExpressionPanel owner;

    public PropertyRow(ExpressionPanel owner, ObjectProperty property) {
        this.owner = owner;
        this.label = new JLabel(property.getName());
        this.editor = new ValueEditorPanel();
        this.editor.setValueType(property.getPropertyType());
    }

    public String getLabelText() {
        return this.label.getText();
    }

    /**
     * Returns whatever the editor currently holds; no conversion happens here.
     */
    public Object getValue() {
        return this.editor.getValue();
    }

    /**
     * Label and editor go on the same line, label first.
     */
    public void addTo(GridBagPanel panel) {
        panel.addLine(this.label, this.editor);
    }
}
