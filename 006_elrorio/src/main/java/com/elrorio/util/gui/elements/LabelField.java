package com.elrorio.util.gui.elements;

import javax.swing.JTextField;

/**
 * Text shown like a field that the user cannot edit (it can still be selected and copied).
 */
public class LabelField extends JTextField {

    public LabelField() {
        this("");
    }

    public LabelField(String text) {
        super(text);
        setEditable(false);
        // No border and not opaque, so it looks like a label. Not editable, but the text can still
        // be selected.
        setBorder(null);
        setOpaque(false);
    }
}
