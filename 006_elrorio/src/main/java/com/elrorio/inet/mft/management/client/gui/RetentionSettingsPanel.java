/*
 * Wizard step that gathers a retention period in days plus name, host, path, user, password and
 * size text. The retention value comes from an integer spinner limited to 1 through 10000 that
 * starts at 365. The other fields are plain text fields whose contents the getters return
 * unchanged. isCorrect checks only the retention value; on failure it shows a notification and
 * moves focus to the component the verification error names. Labels, title and help text are
 * string resources looked up by masked keys.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class RetentionSettingsPanel extends WizardStepPanel {

	private static final String retentionLabel        = decodeString(toXorChars(""));
	private static final String nameLabel             = decodeString(toXorChars(""));
	private static final String hostLabel             = decodeString(toXorChars(""));
	private static final String pathLabel             = decodeString(toXorChars(""));
	private static final String userLabel             = decodeString(toXorChars(""));
	private static final String passwordLabel         = decodeString(toXorChars(""));
	private static final String sizeLabel             = decodeString(toXorChars(""));
	private static final String validationTitle       = decodeString(toXorChars(""));
	private static final String validationMessage     = decodeString(toXorChars(""));

	public static final String  panelTitle            = decodeString(toXorChars(""));
	public static final String  helpText              = decodeString(toXorChars(""));

	private static final int    DEFAULT_DAYS   = 365;
	private static final int    FIELD_COLUMNS  = 15;
	private static final int    SHORT_FIELD_COLUMNS  = 3;
	private static final int    MAX_DAYS       = 10000;

	private final IntegerSpinner retentionSpinner;
	private final JTextField nameField;
	private final JTextField hostField;
	private final JTextField pathField;
	private final JTextField userField;
	private final JTextField passwordField;
	private final JTextField sizeField;

	public RetentionSettingsPanel(EventContext context) {
		super(context, new GridBagPanel());
		// The superclass holds contentPanel under a wider type, so it is cast back to the
		// GridBagPanel passed to super.
		GridBagPanel contentPanel = (GridBagPanel) this.contentPanel;

		// Bounds are 1 to MAX_DAYS (10000) days, and DEFAULT_DAYS (365) is the starting value.
		retentionSpinner = new IntegerSpinner(1L, (long) MAX_DAYS);
		retentionSpinner.setIntValue(DEFAULT_DAYS);
		// Fill is toggled before each group of rows: off for the spinner, on for the five
		// 15-column text fields, and off again for the 3-column size field.
		contentPanel.setUseFill(false);
		contentPanel.addLine(new JLabel(new StringResource(this.context, retentionLabel).toString()), retentionSpinner);
		contentPanel.setUseFill(true);

		nameField = new JTextField(FIELD_COLUMNS);
		contentPanel.addLine(new JLabel(new StringResource(this.context, nameLabel).toString()), nameField);
		
		hostField = new JTextField(FIELD_COLUMNS);
		contentPanel.addLine(new JLabel(new StringResource(this.context, hostLabel).toString()), hostField);
		
		pathField = new JTextField(FIELD_COLUMNS);
		contentPanel.addLine(new JLabel(new StringResource(this.context, pathLabel).toString()), pathField);
		
		userField = new JTextField(FIELD_COLUMNS);
		contentPanel.addLine(new JLabel(new StringResource(this.context, userLabel).toString()), userField);
		
		passwordField = new JTextField(FIELD_COLUMNS);
		contentPanel.addLine(new JLabel(new StringResource(this.context, passwordLabel).toString()), passwordField);

		sizeField = new JTextField(SHORT_FIELD_COLUMNS);
		contentPanel.setUseFill(false);
		contentPanel.addLine(new JLabel(new StringResource(this.context, sizeLabel).toString()), sizeField);
		

		// The header uses this panel's toString, which resolves panelTitle, together with the help
		// text resource.
		formPanel.setHeader(toString(), new StringResource(this.context, helpText).toString());
	}

	public int getRetentionDays() {
		return retentionSpinner.getIntValue();
	}
	
	public String getNameText() {
		return nameField.getText();
	}
	
	public String getHost() {
		return hostField.getText();
	}
	
	public String getPath() {
		return pathField.getText();
	}
	
	public String getUser() {
		return userField.getText();
	}
	
	public String getPassword() {
		return passwordField.getText();
	}
	
	public String getSizeText() {
		return sizeField.getText();
	}
	
	
	/**
	 * Only a positive retention value is required, and the text fields are accepted as entered. A
	 * VerificationException shows its message under validationTitle, moves focus to its component
	 * and makes the method return false.
	 */
	public boolean isCorrect() {
		try {
			UIAssert.isTrue((getRetentionDays() > 0), retentionSpinner, validationMessage);
			
			return true;
		} catch (VerificationException error) {
			new Notification(context, validationTitle, error.getMessage()).show();
			error.getComponent().requestFocus();
			return false;
		}
	}

	/**
	 * The title comes from the string resource keyed by panelTitle, so both the header and any
	 * list that shows this panel display it.
	 */
	public String toString() {
		return new StringResource(context, panelTitle).toString();
	}

	private static char[] toXorChars(String param) {
		char[] result = param.toCharArray();
		// Only a single-character input is pre-masked, with 126.
		if (result.length == 1) {
			result[0] = (char) ((int) result[0] ^ 126);
		}
		return result;
	}

	// Reverses the XOR masking of the string constants.
	private static String decodeString(char[] params) {
		char[] result = params;
		// Keys cycle 124, 96, 7, 106, 126; e.g. index 2 uses 7 and index 8 gives 8 % 5 = 3, so
		// 106.
		for (int i = 0, len = result.length; i < len; i++) {
			int magic;
			switch (i % 5) {
				case 0:
					magic = 124;
					break;
				case 1:
					magic = 96;
					break;
				case 2:
					magic = 7;
					break;
				case 3:
					magic = 106;
					break;
				case 4:
				default:
					magic = 126;
					break;
				}
			result[i] = (char) ((int) result[i] ^ magic);
		}
		return new String(result).intern();
	}
}
