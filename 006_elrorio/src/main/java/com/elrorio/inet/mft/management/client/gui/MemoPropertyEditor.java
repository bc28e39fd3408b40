/*
 * Edits a multi-line text property in a six-row, 25-column text area seeded from the field type's
 * default value; getText and setText read and write the area directly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class MemoPropertyEditor extends EditorFlags {

	private final JTextArea textArea;
	private static final int ROWS = 6;
	private static final int COLUMNS = 25;

	public MemoPropertyEditor(EventContext context, PropertyDescriptor descriptor) {
		super(context, descriptor);
		textArea = new JTextArea(ROWS, COLUMNS);
		// Seeds the area before layout. commit casts the field type to MemoField, so a descriptor
		// with any other field type fails here.
		commit();
		addLabel(nameLabel);
		add(new JScrollPane(textArea), new GBC().setGridX(0).setGridY(1).setWeightX(1.0)
				.setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
	}

	public String getText() {
		return textArea.getText();
	}

	public void setText(String value) {
		textArea.setText(value);
	}

	/**
	 * Resets the area to the default value, discarding anything typed.
	 */
	public void commit() {
		final MemoField type = (MemoField) descriptor.getFieldType();
		textArea.setText(type.getDefaultValue());
	}

}
