/*
 * A wizard step that collects a group name, a virtual path, and either a local directory or one of
 * the given remote resources, then builds a Group holding one VirtualFileDescriptor. The
 * constructor creates the fields and puts the local and remote radio buttons in one ButtonGroup
 * with a shared listener that routes through onRadioButtonSelected to updateEnabledState. It then
 * sets the labels and lays out the body with MigLayout. isCorrect is where the name, path and
 * local directory are validated; buildGroup reads the fields as they are.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class VirtualFilePanel extends WizardStepPanel {
	private static final String defaultPath;
	private final JLabel nameLabel;
	private final JTextField nameField;
	private final JLabel pathLabel;
	private final JTextField pathField;
	private final JRadioButton localRadio;
	private final JTextField localPathField;
	private final JButton browseButton;
	private final JRadioButton remoteRadio;
	private final JComboBox remoteCombo;
	private static final String strings[];

	public VirtualFilePanel(EventContext eventcontext, ResourceDescriptor aresourcedescriptor[]) {
		super(eventcontext, new JPanel());
		nameLabel = new MarkedLabel();
		nameField = new JTextField(20);
		pathLabel = new MarkedLabel();
		pathField = new JTextField(20);
		// The path field starts with a preset value.
		pathField.setText(defaultPath);
		localRadio = new JRadioButton();
		localPathField = new JTextField(20);
		JFileChooser jfilechooser = createFileChooser();
		// Only the first character of the second resource text is passed to the browse action,
		// along with the chooser and localPathField.
		browseButton = new JButton(new BrowseFileAction2((new StringResource(context, strings[7])).toString(),
				(new StringResource(context, strings[8])).toString().charAt(0), jfilechooser, localPathField));
		remoteRadio = new JRadioButton();
		// With no remote resources the remote option and its combo are disabled, leaving only the
		// local choice.
		remoteRadio.setEnabled(aresourcedescriptor.length > 0);
		remoteCombo = new JComboBox(aresourcedescriptor);
		remoteCombo.setEnabled(aresourcedescriptor.length > 0);
		initRadioButtons();
		applyLabels();
		layoutFields();
	}

	public String getTitle() {
		return (new StringResource(context, strings[5])).toString();
	}

	public Group buildGroup() {
		// The group is named from nameField and holds exactly one descriptor, built from whichever
		// radio button is selected.
		Group group = new Group(nameField.getText(), new VirtualFileDescriptor[] { createDescriptor() });
		return group;
	}

	public boolean isCorrect() {
		try {
			// The checks run in order and stop at the first failure, so an empty name is reported
			// before any path problem.
			UIAssert.notEmpty(nameField, strings[1]);
			UIAssert.notEmpty(pathField, strings[3]);
			try {
				// The path is resolved against the empty path; a null result or any exception from
				// resolve is reported as a path error on pathField.
				if (PathUtils.resolve(PathUtils.emptyPath(), pathField.getText()) == null) throw new IllegalArgumentException();
			} catch (Exception exception) {
				throw new VerificationException(pathField, strings[3]);
			}
			// A local directory is required only for the local option.
			if (localRadio.isSelected())
				UIAssert.notEmpty(localPathField, strings[4]);
		} catch (VerificationException verificationexception) {
			(new Notification(context, strings[2], verificationexception.getMessage())).show();
			// Focus moves to the field that failed, so the user lands on it after the
			// notification.
			verificationexception.getComponent().requestFocus();
			return false;
		}
		return true;
	}

	public String toString() {
		return (new StringResource(context, strings[6])).toString();
	}

	private JFileChooser createFileChooser() {
		JFileChooser jfilechooser = new JFileChooser();
		jfilechooser.setDialogTitle((new StringResource(context, strings[0])).toString());
		// Mode 1 is JFileChooser.DIRECTORIES_ONLY, so the browse button picks directories.
		jfilechooser.setFileSelectionMode(1);
		return jfilechooser;
	}

	private void initRadioButtons() {
		ButtonGroup buttongroup = new ButtonGroup();
		buttongroup.add(localRadio);
		buttongroup.add(remoteRadio);
		ActionListener actionlistener = createListener();
		localRadio.addActionListener(actionlistener);
		remoteRadio.addActionListener(actionlistener);
		// Local is selected first and the enabled state applied right away, because selecting a
		// button in code does not fire its action listeners.
		localRadio.setSelected(true);
		updateEnabledState(localRadio);
	}

	private ActionListener createListener() {
		return new TestConnectionTask(this);
	}

	private void updateEnabledState(JRadioButton jradiobutton) {
		// flag is the selection state of the button passed in; the local controls and the remote
		// combo are enabled opposite each other.
		boolean flag = jradiobutton.isSelected();
		if (jradiobutton == localRadio) {
			localPathField.setEnabled(flag);
			browseButton.setEnabled(flag);
			remoteCombo.setEnabled(!flag);
			if (GroupsPanel.initCount == 0)
				return;
		}
		if (jradiobutton == remoteRadio) {
			localPathField.setEnabled(!flag);
			browseButton.setEnabled(!flag);
			remoteCombo.setEnabled(flag);
		}
	}

	private void applyLabels() {
		nameLabel.setText((new StringResource(context, strings[10])).toString());
		pathLabel.setText((new StringResource(context, strings[12])).toString());
		localRadio.setText((new StringResource(context, strings[11])).toString());
		remoteRadio.setText((new StringResource(context, strings[9])).toString());
		// The header is filled after the labels, using toString and getTitle, both resolved from
		// string resources.
		header.setText(toString(), getTitle());
	}

	private void layoutFields() {
		// MigLayout takes layout, column and row constraints in that order; the adds below pair
		// each label or radio button with its field through a constraint string.
		body.setLayout(new MigLayout("", strings[18], strings[13]));
		body.add(nameLabel);
		body.add(nameField, strings[15]);
		body.add(pathLabel);
		body.add(pathField, strings[17]);
		body.add(localRadio);
		body.add(localPathField, strings[14]);
		body.add(browseButton, strings[16]);
		body.add(remoteRadio);
		body.add(remoteCombo, strings[16]);
	}

	private VirtualFileDescriptor createDescriptor() {
		if (localRadio.isSelected())
			return new VirtualLocalFileDescriptor(pathField.getText(), new AccessPermissions(), localPathField.getText(),
					true);
		// This branch is reachable only when remoteRadio is enabled, which needs at least one
		// resource; a JComboBox built from a non-empty array starts with its first item selected,
		// so a selection exists here.
		ResourceDescriptor resourcedescriptor = (ResourceDescriptor) remoteCombo.getSelectedItem();
		VirtualRemoteFileDescriptor virtualremotefiledescriptor = new VirtualRemoteFileDescriptor();
		// Only the resource's name is copied; the virtual path still comes from pathField.
		virtualremotefiledescriptor.setName(resourcedescriptor.getName());
		virtualremotefiledescriptor.setPath(pathField.getText());
		virtualremotefiledescriptor.setAccessPermissions(new AccessPermissions());
		return virtualremotefiledescriptor;
	}

	// Called by the radio button listener when the selection changes
	static void onRadioButtonSelected(VirtualFilePanel panel, JRadioButton jradiobutton) {
		// Lets the shared listener update this panel's controls for the button that changed.
		panel.updateEnabledState(jradiobutton);
	}

	private static char[] toChars(String s) {
		char ach[] = s.toCharArray();
		// Only one-character inputs are XORed; others pass through unchanged.
		if (ach.length == 1)
			ach[0] = (char) (ach[0] ^ 0x76);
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
				k = 117;
				break;

			case 1:
				k = 86;
				break;

			case 2:
				k = 77;
				break;

			case 3:
				k = 126;
				break;

			default:
				k = 118;
				break;
			}
			ach1[j] = (char) (c ^ k);
		}

		return (new String(ach1)).intern();
	}

	static {
		// strings is assigned only after defaultPath and all 19 entries are set, all at class
		// load, before any constructor runs.
		String as[] = new String[19];
		defaultPath = decode(toChars(""));
		as[0] = decode(toChars(""));
		as[1] = decode(toChars(""));
		as[2] = decode(toChars(""));
		as[3] = decode(toChars(""));
		as[4] = decode(toChars(""));
		as[5] = decode(toChars(""));
		as[6] = decode(toChars(""));
		as[7] = decode(toChars(""));
		as[8] = decode(toChars(""));
		as[9] = decode(toChars(""));
		as[10] = decode(toChars(""));
		as[11] = decode(toChars(""));
		as[12] = decode(toChars(""));
		as[13] = decode(toChars(""));
		as[14] = decode(toChars(""));
		as[15] = decode(toChars(""));
		as[16] = decode(toChars(""));
		as[17] = decode(toChars(""));
		as[18] = decode(toChars(""));
		strings = as;
	}
}
