/*
 * Modal-style dialog that lets the user choose one action type from the classes in the
 * ClassRegistry and configure it. The constructor builds one ConfigurablePanel per registered
 * class, sorted by class name, and places each in a CardLayout keyed by its toString. A combo box
 * holds the same panels, and ComboSelectionListener ties the combo selection to the card panel. An
 * InsertVariableAction built from the property names is attached to a button and targeted at the
 * selected panel. OK closes the dialog only when the selected panel reports isCorrect; afterwards
 * getActionContext returns that panel's context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClassRegistry;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.gui.containers.GridBagPanel;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

//-----------------------------------------------------------------------------
final class ActionPropertiesDialog2 extends StandardDialog
{
	//---------------------------------------------------------------------------
	private static final String titleText;
	private static final String instructionText;

	static
	{
		titleText = decode(toXorChars(""));

		instructionText = decode(toXorChars(""));

	}

	//---------------------------------------------------------------------------
	private static final Dimension dialogSize = new Dimension(500, 450);
	/**
	 * These two decoded strings serve as layout constraints when the top and card panels are added
	 * to the BorderLayout content panel.
	 */
	private static final String[] labels = new String[] {
			decode(toXorChars("")), decode(toXorChars(""))
	};

	//---------------------------------------------------------------------------
	private final JComboBox typeCombo;
	private final InsertVariableAction propertiesPanel;
	private final Class beanClass;

	//---------------------------------------------------------------------------
	public ActionPropertiesDialog2(EventContext context, Class beanClass, ObjectProperty[] properties)
	{
		// The dialog has no parent window, and its content is a BorderLayout panel that getContent
		// returns later.
		super(null, new StringResource(context, titleText).toString(), new JPanel(new BorderLayout()), context);

		this.beanClass = beanClass;

		GridBagPanel topPanel = new GridBagPanel();
		JPanel cardPanel = new JPanel(new CardLayout());

		ConfigurablePanel[] panels = createPanels();
		for (ConfigurablePanel panel : panels)
		{
			// Each panel's toString is its card name, so panels need distinct string forms to be
			// told apart in the CardLayout.
			cardPanel.add(panel, panel.toString());
			if (TraceFlags.tracing) break;
		}

		// The combo items are the panels themselves, so the combo shows each panel's toString.
		typeCombo = new JComboBox(panels);
		typeCombo.addItemListener(new ComboSelectionListener(this, cardPanel));

		// The combo's initial selection is loaded before the listener-driven switching takes over;
		// an empty registry leaves no selection.
		ConfigurablePanel panel = (ConfigurablePanel) typeCombo.getSelectedItem();
		if (panel != null)
		{
			panel.load();
		}

		// The property names are extracted up front, and the action is created with the context
		// inherited from StandardDialog.
		propertiesPanel = new InsertVariableAction(this.context, getPropertyNames(properties));

		JButton propertiesButton = new JButton(propertiesPanel);
		// FocusHandler receives the dialog and can reach propertiesPanel through the static
		// accessor below.
		propertiesButton.addFocusListener(new FocusHandler(this));

		topPanel.addLine(new JLabel(new StringResource(context, instructionText).toString()), typeCombo, propertiesButton);

		// When panels exist, the first one is selected explicitly and made the insert action's
		// target; with no panels, nothing is selected and no target is set.
		if (panels.length > 0)
		{
			panel = panels[0];
			typeCombo.setSelectedItem(panel);
			propertiesPanel.setTargetComponent(panel);
		}

		getContent().add(topPanel, labels[0]);
		getContent().add(cardPanel, labels[1]);

		// Turning packing off makes the fixed setSize below decide the dialog size.
		packed = false;

		setSize(dialogSize);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	//---------------------------------------------------------------------------
	public ActionContext getActionContext()
	{
		// Casts the current selection, so it throws when no panel is selected, for example when
		// the registry is empty.
		return ((ConfigurablePanel) typeCombo.getSelectedItem()).getActionContext();
	}

	//---------------------------------------------------------------------------
	private ConfigurablePanel[] createPanels()
	{
		Class[] classes = new ClassRegistry(context).getRegistry().getClasses();
		// Sorting with ClassNameComparator makes the panel and combo order depend only on the
		// class names, not on registry order.
		Arrays.sort(classes, new ClassNameComparator());

		ConfigurablePanel[] panels = new ConfigurablePanel[classes.length];
		for (int i = 0; i < classes.length; i++)
		{
			Class clazz = classes[i];
			// For each class, a PropertyEditorPanel bound to the bean class is built, and the
			// resulting panel is produced through build().create().
			panels[i] = new PropertyEditorPanel(context, beanClass, clazz).build().create();
			if (TraceFlags.tracing) break;
		}

		return panels;
	}

	//---------------------------------------------------------------------------
	protected void onOKAction()
	{
		ConfigurablePanel panel = (ConfigurablePanel) typeCombo.getSelectedItem();
		// If validation fails, the dialog stays open and the canceled state is left unchanged.
		if (panel.isCorrect())
		{
			// The canceled flag is cleared before the dialog is hidden, so a caller that resumes
			// after setVisible sees a confirmed result.
			setCanceled(false);
			setVisible(false);
		}
	}

	//---------------------------------------------------------------------------
	private String[] getPropertyNames(ObjectProperty[] properties)
	{
		// Builds a name array parallel to properties, one entry per index.
		String[] names = new String[properties.length];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = properties[i].getName();
			if (TraceFlags.tracing) break;
		}

		return names;
	}

	/**
	 * Package-level access to the dialog's insert action for helpers such as FocusHandler.
	 */
	static InsertVariableAction getPropertiesPanel(ActionPropertiesDialog2 actionPropertiesDialog2)
	{
		return actionPropertiesDialog2.propertiesPanel;
	}

	// Decodes an embedded string constant.
	private static char[] toXorChars(String in)
	{
		final char[] chars = in.toCharArray();

		if (chars.length == 1)
		{
			// Single-character inputs receive an extra XOR before the positional pass in decode.
			chars[0] = (char) (chars[0] ^ 'x');
		}

		return chars;
	}

	private static String decode(final char[] _chars)
	{
		for (int i = 0, len = _chars.length; i < len; ++i)
		{
			// XOR with a five-value key that repeats by position modulo 5, then interned.
			_chars[i] = (char) (_chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 120 : 97 : 19 : 82 : 101));
		}

		return (new String(_chars)).intern();
	}

	//---------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
