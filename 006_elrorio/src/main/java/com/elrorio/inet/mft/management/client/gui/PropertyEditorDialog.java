/*
 * Dialog that lets the user choose one of several editor forms for a target class. The forms come
 * from dispatching a ClientConfigEvent for the available event classes and sorting them with
 * ClassComparator. Each class is then resolved to an EditorPanel through a HandlerLookupEvent. A
 * combo box drives a CardLayout so one form shows at a time, and an InsertTextAction built from
 * the given property names is aimed at the first form. OK closes the dialog only when the selected
 * form reports itself correct, and getActionContext then reads the result from that form.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfigEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class PropertyEditorDialog extends StandardDialog {
	private static final String titleKey = decodeChars(stringToChars(""));
	private static final String labelKey = decodeChars(stringToChars(""));

	private static final String[] cardNames = {
		decodeChars(stringToChars("")),
		decodeChars(stringToChars(""))
	};

	private static final Dimension DEFAULT_SIZE = new Dimension(500, 450);

	private final JComboBox formSelector;
	private final InsertTextAction okAction;

	private final Class targetClass;

	public PropertyEditorDialog(EventContext context, Class targetClass, ObjectProperty[] properties) {
		super(null, new StringResource(context, titleKey).toString(),
		 new JPanel(new BorderLayout()), context);

		// Assigned before loadForms() runs, because each HandlerLookupEvent there reads
		// targetClass.
		this.targetClass = targetClass;

		GridBagPanel selectorPanel = new GridBagPanel();

		JPanel cardFormsPanel = new JPanel(new CardLayout());
		EditorPanel[] options = loadForms();
		for (int i = 0; i < options.length; i++) {
			EditorPanel panel = options[i];
			// Each card is registered under the panel's toString, so a card is shown by that same
			// text.
			cardFormsPanel.add(panel, panel.toString());
		}

		formSelector = new JComboBox(options);
		formSelector.addItemListener(new CardSwitchListener2(this, cardFormsPanel));
		// A combo box built from a non-empty array already selects its first item, so save() runs
		// on that form; with no forms the selection is null and nothing is saved.
		EditorPanel current = (EditorPanel) formSelector.getSelectedItem();
		if (current != null) current.save();

		okAction = new InsertTextAction(this.context, propertyNames(properties));
		JButton okActionButton = new JButton(okAction);
		okActionButton.addFocusListener(new FocusTracker(this));
		selectorPanel.addLine(new JLabel(new StringResource(context, labelKey).toString()), formSelector, okActionButton);

		// With at least one form, the first is selected and becomes the action's target; with
		// none, the action gets no target and the combo box stays empty.
		if (options.length > 0) {
			EditorPanel first = options[0];
			formSelector.setSelectedItem(first);
			okAction.setTarget(first);
		}

		getContent().add(selectorPanel, cardNames[0]);
		getContent().add(cardFormsPanel, cardNames[1]);

		// packed is cleared before the dialog is given its fixed 500×450 size.
		packed = false;
		setSize(DEFAULT_SIZE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Reads the result from whichever form is selected, so it needs at least one form to exist.
	 */
	public ActionContext getActionContext() {
		EditorPanel editor = (EditorPanel) formSelector.getSelectedItem();
		return editor.getActionContext();
	}

	private EditorPanel[] loadForms() {
		Class[] classes = new ClientConfigEvent(context).dispatch().getEventClasses();
		// The class array is sorted in place, so the form order follows ClassComparator rather
		// than dispatch order.
		Arrays.sort(classes, new ClassComparator());
		EditorPanel[] options = new EditorPanel[classes.length];
		for (int i = 0; i < classes.length; i++) {
			Class eventClass = classes[i];
			// One panel per event class in sorted order, so the options array always has as many
			// entries as there are classes.
			options[i] = new HandlerLookupEvent(context, targetClass, eventClass).dispatch().getResult();
		}
		return options;
	}

	/**
	 * An incorrect form keeps the dialog open and leaves the canceled flag unchanged; only a
	 * correct form clears it and hides the dialog.
	 */
	protected void onOKAction() {
		EditorPanel c = (EditorPanel) formSelector.getSelectedItem();
		if (c.isCorrect()) {
			setCanceled(false);
			setVisible(false);
		}
	}

	private String[] propertyNames(ObjectProperty[] properties) {
		String[] result = new String[properties.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = properties[i].getName();
		}
		return result;
	}
	/**
	 * Static accessor that hands the private okAction to other classes in this package.
	 */
	static InsertTextAction okActionOf(PropertyEditorDialog p_this) {
		return p_this.okAction;
	}
	private static char[] stringToChars(String param) {
		char[] result = param.toCharArray();
		// Only a single-character input is pre-masked, with 20.
		if (result.length == 1) {
			result[0] = (char) ((int) result[0] ^ 20);
		}
		return result;
	}

	// Reverses the XOR masking of the string constants.
	private static String decodeChars(char[] params) {
		char[] result = params;
		// Keys cycle 24, 69, 72, 106, 20; e.g. index 6 gives 6 % 5 = 1 and is XORed with 69.
		for (int i = 0, len = result.length; i < len; i++) {
			int magic;
			switch (i % 5) {
				case 0:
					magic = 24;
					break;
				case 1:
					magic = 69;
					break;
				case 2:
					magic = 72;
					break;
				case 3:
					magic = 106;
					break;
				case 4:
				default:
					magic = 20;
					break;
				}
			result[i] = (char) ((int) result[i] ^ magic);
		}
		return new String(result).intern();
	}
}
