/*
 * Edits a password property through a 20-column JPasswordField placed below the property's name
 * label. commit resets the field to the default value of the descriptor's PasswordField type. The
 * constructor calls it, so a new panel starts at that default. getText and setText read and write
 * the field as plain Strings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PasswordField;

import java.awt.Insets;

import javax.swing.JPasswordField;

public final class PasswordPropertyPanel extends EditorFlags {

    private final static int COLUMNS = 20;

    private final JPasswordField passwordField;

    public PasswordPropertyPanel(EventContext eventContext, PropertyDescriptor propertyDescriptor) {
        super(eventContext, propertyDescriptor);
        passwordField = new JPasswordField(COLUMNS);
        commit();
        addLabel(this.nameLabel);
        add(passwordField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0d).setInsets(new Insets(5, 0, 0, 0)).setFill(2));
    }

    public String getText() {
        return new String(passwordField.getPassword());
    }

    public void setText(String newText) {
        passwordField.setText(newText);
    }

    public void commit() {
        // The cast assumes the descriptor's field type is a PasswordField.
        PasswordField passwordType = (PasswordField) descriptor.getFieldType();
        passwordField.setText(passwordType.getDefaultValue());
    }
}
