/*
 * Combines several ServiceEditor panels behind one combo box: each editor is both a combo item and
 * a card in a CardLayout panel, and the combo's item listener is tied to that card panel.
 * ServiceEditor calls on this panel are delegated. Reads and validity checks go to the selected
 * editor, reset goes to every editor, and setDescriptor picks the first editor whose hasMatch
 * accepts the descriptor and selects it. getKey and toString return values given to the
 * constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ServiceSelectionPanel extends JPanel implements ServiceEditor, Verifiable {
	private final JPanel cardPanel;
	private final JLabel label;
	private final JComboBox comboBox;
	private final String displayName;
	private final String key;
	private static final String strings[];

	/**
	 * s is the display name returned by toString, s1 the key, s2 the combo label text, and flag
	 * whether the user may change the choice; items are added before layout so the combo and the
	 * cards are both filled when shown.
	 */
	public ServiceSelectionPanel(String s, String s1, String s2, ServiceEditor aserviceeditor[], boolean flag) {
		cardPanel = new JPanel(new CardLayout());
		label = new JLabel(s2);
		comboBox = new JComboBox();
		comboBox.setEnabled(flag);
		comboBox.addItemListener(new CardLayoutController(cardPanel));
		displayName = s;
		key = s1;
		addItems(aserviceeditor);
		layoutComponents();
	}

	public void applyRecommendedBorder() {
		setBorder(UITools.createRecommendedBorder());
	}

	public boolean hasMatch(ServiceDescriptor servicedescriptor) {
		return findMatching(servicedescriptor) != null;
	}

	public ServiceDescriptor getDescriptor() {
		// Only ServiceEditor objects are ever added to the combo, so the cast holds; the answer
		// comes from whichever editor is currently selected.
		return ((ServiceEditor) comboBox.getSelectedItem()).getDescriptor();
	}

	public void setDescriptor(ServiceDescriptor servicedescriptor) {
		ServiceEditor serviceeditor = findMatching(servicedescriptor);
		// A descriptor that no editor accepts is ignored, and the current selection stays.
		if (serviceeditor != null) {
			serviceeditor.setDescriptor(servicedescriptor);
			comboBox.setSelectedItem(serviceeditor);
		}
	}

	public void reset() {
		// Every editor is reset, not just the visible one, so switching the combo later also shows
		// cleared fields.
		for (int j = 0; j < comboBox.getItemCount(); j++) {
			ServiceEditor serviceeditor = (ServiceEditor) comboBox.getItemAt(j);
			serviceeditor.reset();
		}
	}

	public boolean isCorrect() {
		return ((ServiceEditor) comboBox.getSelectedItem()).isCorrect();
	}

	public String getKey() {
		return key;
	}

	public String toString() {
		return displayName;
	}

	private void layoutComponents() {
		setLayout(new BorderLayout());
		add(createComboPanel(), strings[1]);
		add(cardPanel, strings[0]);
	}

	private JComponent createComboPanel() {
		StandardPanel standardpanel = new StandardPanel();
		standardpanel.addComboBox(label, comboBox);
		standardpanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
		return standardpanel;
	}

	private void addItems(ServiceEditor aserviceeditor[]) {
		for (int j = 0; j < aserviceeditor.length; j++) {
			ServiceEditor serviceeditor = aserviceeditor[j];
			comboBox.addItem(serviceeditor);
			// Each editor must also be a JComponent or this cast fails. Its card is registered
			// under its toString(), the same text the combo shows; two editors with equal text
			// would share one card name, the later one taking it.
			cardPanel.add((JComponent) serviceeditor, serviceeditor.toString());
		}

	}

	// Returns the first editor that accepts the descriptor, or null
	private ServiceEditor findMatching(ServiceDescriptor servicedescriptor) {
		// The search follows combo order, so with editors [A,B] that both match, A is returned.
		for (int j = 0; j < comboBox.getItemCount(); j++) {
			ServiceEditor serviceeditor = (ServiceEditor) comboBox.getItemAt(j);
			if (serviceeditor.hasMatch(servicedescriptor)) {
				return serviceeditor;
			}
		}

		return null;
	}

	private static char[] toChars(String s) {
		char ach[] = s.toCharArray();
		// Alters only a single-character input, by XOR; inputs of other lengths are returned
		// untouched.
		if (ach.length == 1)
			ach[0] = (char) (ach[0] ^ 0x1e);
		return ach;
	}

	// Restores a string encoded with a rolling XOR key
	private static String decode(char ach[]) {
		char ach1[] = ach;
		int i = ach1.length;
		for (int j = 0; j < i; j++) {
			char c = ach1[j];
			int k;
			switch (j % 5) {
			case 0:
				k = 23;
				break;

			case 1:
				k = 122;
				break;

			case 2:
				k = 122;
				break;

			case 3:
				k = 38;
				break;

			default:
				k = 30;
				break;
			}
			ach1[j] = (char) (c ^ k);
		}

		return (new String(ach1)).intern();
	}

	static {
		// Runs at class load, before layoutComponents uses the two entries as BorderLayout
		// constraints.
		String as[] = new String[2];
		strings = as;
		as[0] = decode(toChars(""));
		as[1] = decode(toChars(""));
	}
}
