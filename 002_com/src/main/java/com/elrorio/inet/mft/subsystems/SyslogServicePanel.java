/*
 * A Swing editor that turns a host field, a port spinner and a key field into a
 * ServiceBindingDescriptor, and fills those controls back from one, for the ServiceEditor
 * contract. The constructor creates the start button, sets the control texts and then builds the
 * layout. The checkbox then decides two things: which controls are enabled, through
 * EnablingController, and whether createDescriptor returns a descriptor or null. isCorrect checks
 * the host only while the checkbox is ticked, and reports a failure through a Notification. Every
 * label and layout constraint comes from the static strings table, which the static initialiser
 * fills once through the XOR routine at the end of the class.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.gui.tools.UIAssert;

import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.management.client.gui.ServiceEditor;
import com.elrorio.inet.mft.management.client.gui.StartServiceAction;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SyslogServicePanel extends ContextPanel implements ServiceEditor
{
// --- <Variables>
	private static final String defaultValue;
	private static final int defaultPort = 514;
	/**
	 * The static initialiser fills strings before any instance exists, so this initialiser can
	 * index it. Instance initialisers run after super(context), so the inherited context is
	 * already set here.
	 */
	private final String title = new StringResource(context, strings[16]).toString();

	private final JCheckBox enabledCheckBox = new JCheckBox();

	private final JLabel hostLabel = new JLabel();
	private final JTextField hostField = new JTextField();
	/**
	 * Bounds run from 1 to 65535, and the spinner starts at defaultPort, the same value
	 * setDescriptor restores when clearing.
	 */
	private final IntegerSpinner portSpinner = new PortSpinner(1L, 65535L, defaultPort);
	/**
	 * Assigned in the constructor, not here, because its action needs this panel and the context
	 * set by super.
	 */
	private final JButton actionButton;

	private final JLabel keyLabel = new JLabel();
	private final JTextField keyField = new JTextField(new RenameWorkflow(), defaultValue, 15);
	private final JLabel portLabel = new JLabel();
// --- </Variables>

// --- <Constructors>
	public SyslogServicePanel(EventContext context)
	{
		super(context);
		int mode = ServiceBindingDescriptor.mode;
		// Passes this panel to StartServiceAction as the ServiceEditor it works with.
		actionButton = new JButton(new StartServiceAction(this.context, this));
		applyTexts();
		layoutComponents();
		if (mode != 0) {
			Event.toggleState = !Event.toggleState;
		}
	}

	public SyslogServicePanel(EventContext context, ServiceBindingDescriptor binding)
	{
		// Runs the full setup before setDescriptor, so the fields it writes already have their
		// texts and layout.
		this(context);
		setDescriptor(binding);
	}
// --- </Constructors>

// --- <Implementation of ServiceEditor>
	public boolean accepts(ServiceDescriptor descriptor)
	{
		// A null descriptor yields false, because instanceof is false for null.
		return descriptor instanceof ServiceBindingDescriptor;
	}

	public ServiceDescriptor createDescriptor()
	{
		// Returns null when the checkbox is cleared. Otherwise it builds a new descriptor from the
		// current host text, the spinner's int value and the key text.
		return enabledCheckBox.isSelected() ? new ServiceBindingDescriptor(hostField.getText(), portSpinner.getIntValue(), keyField.getText()) : null;
	}

	public void setDescriptor(ServiceDescriptor descriptor)
	{
		// Any other ServiceDescriptor type throws ClassCastException, so callers should check
		// accepts first; null passes the cast.
		ServiceBindingDescriptor binding = (ServiceBindingDescriptor)descriptor;
		// A null binding skips the fill and falls through to the clearing block below.
		if (binding != null) {
			enabledCheckBox.setSelected(true);
			hostField.setText(binding.getHost());
			portSpinner.setIntValue(binding.getPort());
			keyField.setText(binding.getLabel());
			if (ServiceBindingDescriptor.mode == 0) {
				return;
			}
		}
		// Clearing state: checkbox off, empty host, port back to defaultPort and key back to
		// defaultValue.
		enabledCheckBox.setSelected(false);
		hostField.setText("");
		portSpinner.setIntValue(defaultPort);
		keyField.setText(defaultValue);
	}

	public boolean isCorrect()
	{
		try {
			// The host is required only while the service is enabled, so a disabled panel always
			// counts as correct.
			if (enabledCheckBox.isSelected()) {
				UIAssert.notEmpty(hostField, new StringResource(context, strings[18]).toString());
			}
		} catch (VerificationException exception) {
			// The notification takes its title key from strings[17] and its body from the message
			// built at the assertion.
			new Notification(context, strings[17], exception.getMessage()).show();
			// Moves focus to the component the failed assertion names, here the host field.
			exception.getComponent().requestFocus();
			return false;
		}
		return true;
	}

	public void reset()
	{
	}
// --- </Implementation of ServiceEditor>

// --- <Overriden methods of Object>
	public String toString()
	{
		return title;
	}
// --- </Overriden methods of Object>

// --- <Helper methods>
	private void layoutComponents()
	{
		setLayout(new MigLayout(strings[12], strings[7], strings[6]));
		// The address and transport sub-panels share one pair of MigLayout constraints,
		// strings[12] and strings[11], so they line up alike.
		JPanel addressPanel = new JPanel(new MigLayout(strings[12], strings[11], strings[6]));
		addressPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), new StringResource(context, strings[15]).toString()));
		addressPanel.add(hostLabel);
		addressPanel.add(hostField, strings[13]);
		addressPanel.add(portLabel);
		addressPanel.add(portSpinner, strings[10]);
		JPanel transportPanel = new JPanel(new MigLayout(strings[12], strings[11], strings[6]));
		transportPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), new StringResource(context, strings[9]).toString()));
		transportPanel.add(keyLabel);
		transportPanel.add(keyField, strings[14]);
		transportPanel.setEnabled(false);

		add(enabledCheckBox, strings[10]);
		add(addressPanel, strings[4]);
		add(transportPanel, strings[5]);
		add(actionButton, strings[8]);

		// Hands the checkbox and seven controls to EnablingController; the two sub-panels
		// themselves are not in the list.
		new EnablingController(enabledCheckBox, new JComponent[] {hostLabel, hostField, portLabel, portSpinner, keyLabel, keyField, actionButton});
	}

	private void applyTexts()
	{
		// Each text is looked up through StringResource in this panel's context by its key.
		enabledCheckBox.setText(new StringResource(context, strings[3]).toString());
		hostLabel.setText(new StringResource(context, strings[2]).toString());
		portLabel.setText(new StringResource(context, strings[1]).toString());
		keyLabel.setText(new StringResource(context, strings[0]).toString());
	}
// --- </Helper methods>

// --- <String Decryption>
	private static final String[] strings;

	static {
		// defaultValue is set first because keyField and setDescriptor both read it as the key
		// field's starting text.
		defaultValue = decodeString(toXorChars(""));
		strings = new String[19];
		strings[0] = decodeString(toXorChars(""));
		strings[1] = decodeString(toXorChars(""));
		strings[2] = decodeString(toXorChars(""));
		strings[3] = decodeString(toXorChars(""));
		strings[4] = decodeString(toXorChars(""));
		strings[5] = decodeString(toXorChars(""));
		strings[6] = decodeString(toXorChars(""));
		strings[7] = decodeString(toXorChars(""));
		strings[8] = decodeString(toXorChars(""));
		strings[9] = decodeString(toXorChars(""));
		strings[10] = decodeString(toXorChars(""));
		strings[11] = decodeString(toXorChars(""));
		strings[12] = decodeString(toXorChars(""));
		strings[13] = decodeString(toXorChars(""));
		strings[14] = decodeString(toXorChars(""));
		strings[15] = decodeString(toXorChars(""));
		strings[16] = decodeString(toXorChars(""));
		strings[17] = decodeString(toXorChars(""));
		strings[18] = decodeString(toXorChars(""));
	}

	/**
	 * Copies the input into a new char array; a single-character input also has that character
	 * XORed with 'J' before decodeString runs.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// strings shorter than two chars get an extra XOR on the first char
			chars[0] ^= 'J';
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key picked by i % 5. For example, index 6 gives 6 % 5 = 1 and
	 * key 76. Returns the interned String, so equal results share one instance.
	 */
	private static String decodeString(char[] chars)
	{
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			char c = chars[i];
			int letter;
			switch (i % 5) {
				case 0: letter = 95; break;
				case 1: letter = 76; break;
				case 2: letter = 108; break;
				case 3: letter = 58; break;
				default: letter = 74;
			}
			c ^= letter;
			chars[i] = c;
        }
		return new String(chars).intern();
	}
// --- </String Decryption>

}
