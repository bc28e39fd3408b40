package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyFilePanel extends WizardStepPanel {

    private static final String[] fileExtensions = new String[]{decodeChars(xorChars("")), decodeChars(xorChars(""))};
    
    private final JLabel headerLabel = new MarkedLabel();
    private final JTextField fileField = new JTextField(15);
    private final JButton browseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, strings[6]).toString(), (char)0, createFileChooser(), fileField));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(15);

    public KeyFilePanel(EventContext context) {
        super(context, new JPanel());
        initTexts();
        layoutFields();
    }

    public String getFile() {
        return fileField.getText();
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(fileField, strings[4]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[5], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[7]).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context,  strings[8]).toString(), fileExtensions)); 
        return fileChooser;
    }

    private void initTexts() {
    	header.setText(new StringResource(context, strings[11]).toString(), new StringResource(context,  strings[9]).toString());
        headerLabel.setText(new StringResource(context, strings[12]).toString());
        passwordLabel.setText(new StringResource(context, strings[10]).toString());
    }

    private void layoutFields() {
        body.setLayout(new MigLayout("", strings[1], strings[3]));
        body.add(headerLabel);
        body.add(fileField, strings[2]);
        body.add(browseButton, strings[0]);
        body.add(passwordLabel);
        body.add(passwordField, strings[2]);
    }
    
	private static char[] xorChars(String str) {
		char[] value = str.toCharArray();
		if (value.length == 1) {
			value[0] = (char) (value[0] ^ 126);
		}
		return value;
	}

	// Decodes an obfuscated string constant with a repeating five-character key.
	private static String decodeChars(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= "Q\u0003(t~".charAt(i % 5);
		}
		return new String(chars).intern();
	}

	private static final String strings[] = {
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")) };

} // end of class
