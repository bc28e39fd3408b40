/*
 * Edits an LDAP authentication service: host, port, SSL flag, bind user DN, password with
 * confirmation, hasher class name, base DN, search filter and an optional account template.
 * setDescriptor copies a LDAPAuthenticationServiceDescriptor into the fields, getDescriptor builds
 * a new one from them, and isCorrect checks the fields first. The panel binds itself in the event
 * context when built, under the class named by labelKeys[5], and clear unbinds it.
 * handleAccountTemplates refills the template combo for this owner and uses the remembered
 * descriptor to reselect the saved template.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel extends ContextPanel implements ServiceEditor, AccountTemplateListener {

	/**
	 * Class used as the bind key; the first constructor or clear call loads it through loadClass,
	 * and later calls reuse it across all instances.
	 */
	static Class panelClass;

	private static final int DEFAULT_PORT = 389;

	/**
	 * Indexes 0 to 4 are validation message keys, 1 is the notification title, 5 is a class name,
	 * 6 is the toString text, 7 and 8 are BorderLayout positions, 9 to 15 are MigLayout
	 * constraints and 16 to 25 are label keys.
	 */
	private static final String[] labelKeys = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};

	/**
	 * Passed whole to ServiceButton for its label keys.
	 */
	private static final String[] buttonLabelKeys = {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};

	/**
	 * Compared with the name in each AccountTemplatesEvent so that only this owner's template
	 * lists are applied.
	 */
	private final String ownerName;

	private final JLabel serverLabel;
	private final JTextField hostField;
	private final JLabel portLabel;
	private final PortSpinner portSpinner;
	private final JCheckBox useSslCheckBox;
	private final JLabel userDnLabel;
	private final JTextField userDnField;
	private final JLabel passwordLabel;
	private final JPasswordField passwordField;
	private final JLabel confirmPasswordLabel;
	private final JPasswordField confirmPasswordField;
	private final JLabel hasherLabel;
	private final JTextField hasherField;
	private final JLabel baseDnLabel;
	private final JTextField baseDnField;
	private final JLabel filterLabel;
	private final JTextArea filterArea;
	private final JCheckBox templateCheckBox;
	private final JComboBox accountTemplateCombo;
	private final JButton primaryButton;
	private final JButton secondaryButton;

	/**
	 * Last descriptor given to setDescriptor; null until then, and handleAccountTemplates only
	 * reselects a template when it is set.
	 */
	private LDAPAuthenticationServiceDescriptor descriptor;

	public LdapAuthenticationPanel(EventContext context, String ownerName) {
		super(context);
		// ownerName must not be null because handleAccountTemplates calls equals on it.
		Assert.notNull(ownerName);

		this.ownerName = ownerName;

		serverLabel = new MarkedLabel();
		hostField = new JTextField();
		portLabel = new MarkedLabel();
		// Spinner accepts ports 1 to 65535 and starts at 389 until a descriptor sets another
		// value.
		portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
		useSslCheckBox = new JCheckBox();
		userDnLabel = new MarkedLabel();
		userDnField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		confirmPasswordLabel = new JLabel();
		confirmPasswordField = new JPasswordField();
		hasherLabel = new JLabel();
		hasherField = new JTextField();
		baseDnLabel = new JLabel();
		baseDnField = new JTextField();
		filterLabel = new MarkedLabel();
		filterArea = new JTextArea(3, 20);
		templateCheckBox = new JCheckBox();
		accountTemplateCombo = new JComboBox();
		primaryButton = new JButton(new SaveServiceAction(this.context, this));
		secondaryButton = new ServiceButton(this.context, buttonLabelKeys);

		initLabels();
		layoutComponents();

		// Binding comes last, so by the time events reach this panel every component already
		// exists.
		this.context.bind(panelClass == null ? (panelClass = loadClass(labelKeys[5])) : panelClass, this);
	}

	public LdapAuthenticationPanel(EventContext context, String ownerName, LDAPAuthenticationServiceDescriptor descriptor) {
		// The descriptor is applied after full construction; its template is matched against the
		// combo as it is at that moment, which may still be empty until a template event arrives.
		this(context, ownerName);
		setDescriptor(descriptor);
	}

	public boolean supports(ServiceDescriptor descriptor) {
		return descriptor instanceof LDAPAuthenticationServiceDescriptor;
	}

	public ServiceDescriptor getDescriptor() {
		// A new descriptor is built on every call; the template name is passed only when the
		// checkbox is ticked, otherwise null.
		return new LDAPAuthenticationServiceDescriptor(
				hostField.getText(),
				portSpinner.getIntValue(),
				userDnField.getText(),
				new String(passwordField.getPassword()),
				baseDnField.getText(),
				filterArea.getText(),
				templateCheckBox.isSelected() ? accountTemplateCombo.getSelectedItem().toString() : null,
				hasherField.getText(),
				useSslCheckBox.isSelected());
	}

	public void setDescriptor(ServiceDescriptor descriptor) {
		// The cast throws ClassCastException for any other descriptor type, so callers check
		// supports first.
		this.descriptor = (LDAPAuthenticationServiceDescriptor)descriptor;

		hostField.setText(this.descriptor.getHost());
		portSpinner.setIntValue(this.descriptor.getPort());
		userDnField.setText(this.descriptor.getUserDN());
		passwordField.setText(this.descriptor.getPassword());
		// The confirm field gets the same password so an unchanged descriptor passes the match
		// check in isCorrect.
		confirmPasswordField.setText(this.descriptor.getPassword());
		String hasherClassName = this.descriptor.getHasherClassName();
		// A null hasher class name is shown as an empty field.
		hasherField.setText(hasherClassName != null ? hasherClassName : "");
		baseDnField.setText(this.descriptor.getBaseDN());
		filterArea.setText(this.descriptor.getFilter());
		// Ticks the template checkbox and selects the entry when the name is found, otherwise
		// clears the checkbox.
		selectAccountTemplate(this.descriptor.getAccountTemplate());
		useSslCheckBox.setSelected(this.descriptor.getUseSsl());
	}

	public void clear() {
		// Unbinds with the same class key used in the constructor.
		context.unbind(panelClass == null ? (panelClass = loadClass(labelKeys[5])) : panelClass, this);
	}

	public boolean isCorrect() {
		// Checks run in order host, user DN, password match, filter; the first failure throws,
		// shows a notification and focuses that component. Base DN and hasher are not checked, and
		// two empty password fields are equal, so they pass.
		try {
			UIAssert.notEmpty(hostField, new StringResource(context, labelKeys[2]).toString());
			UIAssert.notEmpty(userDnField, new StringResource(context, labelKeys[3]).toString());
			UIAssert.isTrue(
					Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
					passwordField,
					new StringResource(context, labelKeys[0]).toString()
			);
			UIAssert.notEmpty(filterArea, new StringResource(context, labelKeys[4]).toString());

			return true;
		} catch (VerificationException e) {
			new Notification(context, labelKeys[1], e.getMessage()).show();
			e.getComponent().requestFocus();
		}

		return false;
	}

	public void handleAccountTemplates(AccountTemplatesEvent event) {
		// Events for other owners are ignored.
		if (!ownerName.equals(event.getName())) {
			return;
		}

		// Replacing the model drops the previous selection, so the saved template is selected
		// again when a descriptor is known.
		accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
		if (descriptor != null) {
			selectAccountTemplate(descriptor.getAccountTemplate());
		}
	}

	public String toString() {
		return labelKeys[6];
	}

	private void initLabels() {
		serverLabel.setText(new StringResource(context, labelKeys[23]).toString());
		portLabel.setText(new StringResource(context, labelKeys[17]).toString());
		useSslCheckBox.setText(new StringResource(context, labelKeys[19]).toString());
		userDnLabel.setText(new StringResource(context, labelKeys[20]).toString());
		passwordLabel.setText(new StringResource(context, labelKeys[21]).toString());
		confirmPasswordLabel.setText(new StringResource(context, labelKeys[24]).toString());
		hasherLabel.setText(new StringResource(context, labelKeys[16]).toString());
		baseDnLabel.setText(new StringResource(context, labelKeys[18]).toString());
		filterLabel.setText(new StringResource(context, labelKeys[22]).toString());
		templateCheckBox.setText(new StringResource(context, labelKeys[25]).toString());
	}

	private void layoutComponents() {
		new EnablingController(templateCheckBox, accountTemplateCombo);

		setLayout(new BorderLayout());
		add(new JScrollPane(createFieldsPanel()), labelKeys[7]);
		add(createButtonsPanel(), labelKeys[8]);
	}

	private JPanel createFieldsPanel() {

		// Components are added as label and field pairs, with constraints from labelKeys 9 to 15
		// controlling spans and growth.
		JPanel panel = new JPanel(new MigLayout("", labelKeys[14], labelKeys[15]));
		panel.add(serverLabel);
		panel.add(hostField, labelKeys[9]);
		panel.add(portLabel);
		panel.add(portSpinner, labelKeys[12]);
		panel.add(userDnLabel);
		panel.add(userDnField, labelKeys[9]);
		panel.add(passwordLabel);
		panel.add(passwordField, labelKeys[9]);
		panel.add(confirmPasswordLabel);
		panel.add(confirmPasswordField, labelKeys[9]);
		panel.add(baseDnLabel);
		panel.add(baseDnField, labelKeys[9]);
		panel.add(filterLabel);
		panel.add(new JScrollPane(filterArea), labelKeys[13]);
		panel.add(hasherLabel);
		panel.add(hasherField, labelKeys[9]);
		panel.add(useSslCheckBox, labelKeys[10]);
		panel.add(templateCheckBox, labelKeys[11]);
		panel.add(accountTemplateCombo, labelKeys[12]);

		return panel;
	}

	private JPanel createButtonsPanel() {
		JPanel panel = UITools.createButtonsPanel(new JButton[]{primaryButton, secondaryButton}, 2);
		// Adds a 12-pixel gap above the buttons.
		panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		return panel;
	}

	private void selectAccountTemplate(String name) {
		// Items are cast to AccountTemplate and compared by getName; a null name matches nothing,
		// so the checkbox ends up cleared.
		for (int i = 0, count = accountTemplateCombo.getItemCount(); i < count; i++) {
			if (((AccountTemplate)accountTemplateCombo.getItemAt(i)).getName().equals(name)) {
				templateCheckBox.setSelected(true);
				accountTemplateCombo.setSelectedIndex(i);
				return;
			}
		}
		templateCheckBox.setSelected(false);
	}

	static Class loadClass(String s) {
		try {
			// A missing class is rethrown as NoClassDefFoundError with the original exception as
			// its cause.
			return Class.forName(s);
		} catch (ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}

	// First step of decoding an obfuscated string constant.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 10;
		}

		return chars;
	}

	// Second step: XORs the characters with a repeating five-value key.
	private static String decodeString(char[] s) {
		// Same scheme as the other panels with keys 58, 112, 86, 72 and 10 by index mod 5; index 3
		// gives key 72.
		for (int i = 0, length = s.length; i < length; i++) {
			s[i] ^= ((i % 5 == 0) ? 58 :
					(i % 5 == 1) ? 112 :
							(i % 5 == 2) ? 86 :
									(i % 5 == 3) ? 72 : 10);
		}
		return new String(s).intern();
	}
}
