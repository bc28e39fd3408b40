/*
 * Lets the user pick one ObjectProperty from a combo box on behalf of a ConditionExpressionPanel
 * editor. After the property list is replaced, and after a property is selected by variable name,
 * the editor is asked to refresh its state. ItemChangeListener watches the combo's selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class ObjectPropertyPanel extends JPanel
{
	private final JComboBox propertyCombo = new JComboBox();
	private final ConditionExpressionPanel editor;

	public ObjectPropertyPanel(ConditionExpressionPanel editor)
	{
		super(new FlowLayout(0));
		this.editor = editor;
		propertyCombo.addItemListener(new ItemChangeListener(this));
		add(propertyCombo);
		setVisible(true);
	}

	public void setProperties(ObjectProperty properties[])
	{
		propertyCombo.setModel(new DefaultComboBoxModel(properties));
		ConditionExpressionPanel.refreshStateOf(editor);
	}

	public ObjectProperty getSelectedProperty()
	{
		return (ObjectProperty)propertyCombo.getSelectedItem();
	}

	/**
	 * Looks up the property for the expression's variable name through the editor, then selects it
	 * in the combo.
	 */
	public void selectVariable(VariableExpression expression)
	{
		String variable = expression.getName();
		ObjectProperty property = ConditionExpressionPanel.findPropertyOf(editor, variable);
		propertyCombo.setSelectedItem(property);
		ConditionExpressionPanel.refreshStateOf(editor);
	}

	/**
	 * In Swing, disabling a JPanel does not disable its children, so the combo is switched
	 * explicitly.
	 */
	public void setEnabled(boolean enabled)
	{
		propertyCombo.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Static accessor for code that holds the panel but needs its editor.
	 */
	static ConditionExpressionPanel getEditor(ObjectPropertyPanel panel)
	{
		return panel.editor;
	}
}
