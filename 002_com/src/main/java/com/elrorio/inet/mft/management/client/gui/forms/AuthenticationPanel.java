package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AuthenticationPanel extends WizardStepPanel {

    private static final String[] fileExtensions;

    private final boolean allowKeyAuth;

    private final JCheckBox keyCheckBox;
    private final JTextField keyFileField;
    private final JButton keyBrowseButton;
    private final JLabel passphraseLabel;
    private final JPasswordField passphraseField;
    private final JCheckBox certCheckBox;
    private final JTextField certFileField;
    private final JButton certBrowseButton;

    public AuthenticationPanel(EventContext context, boolean allowKeyAuth) {
        super(context, new JPanel());
        boolean active = Flags.active;
        this.allowKeyAuth = allowKeyAuth;
        keyCheckBox = new JCheckBox();
        keyFileField = new JTextField(15);
        keyBrowseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, strings[6]).toString(), (char)0, createKeyFileChooser(), keyFileField));
        passphraseLabel = new JLabel();
        passphraseField = new JPasswordField(15);
        certCheckBox = new JCheckBox();
        certFileField = new JTextField(15);
        certBrowseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, strings[6]).toString(), (char)0, createCertFileChooser(), certFileField));
        setLabelTexts();
        layoutComponents();
        if (active) {
            Event.toggled = !Event.toggled;
        }
    }

    public String getKeyFile() {
        return keyCheckBox.isSelected() ? appendExtension(keyFileField.getText()) : null;
    }

    public char[] getPassphrase() {
        return passphraseField.getPassword();
    }

    public String getCertFile() {
        return certCheckBox.isSelected() ? appendExtension(certFileField.getText()) : null;
    }

    public boolean isCorrect() {
        try {
            if (allowKeyAuth && keyCheckBox.isSelected()) {
                UIAssert.isTrue(keyFileField.getText().trim().length() > 0 || certFileField.getText().trim().length() > 0, keyFileField, strings[7]);
                if (!Flags.active) {
                    return true;
                }
            }
            if (certCheckBox.isSelected()) {
                UIAssert.notEmpty(certFileField, strings[7]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[8], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[4]).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, strings[5]).toString(), fileExtensions));
        fileChooser.setApproveButtonText(new StringResource(context, strings[2]).toString());
        return fileChooser;
    }

    private JFileChooser createCertFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[3]).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, strings[1]).toString(), fileExtensions));
        fileChooser.setApproveButtonText(new StringResource(context, strings[2]).toString());
        return fileChooser;
    }

    private String appendExtension(String name) {
        return name.length() == 0 ? name : name.endsWith(strings[0]) ? name : new StringBuffer().append(name).append(strings[0]).toString();
    }

    private void setLabelTexts() {
    	header.setText(new StringResource(context, strings[13]).toString(), new StringResource(context, strings[16]).toString());
        keyCheckBox.setText(new StringResource(context, strings[17]).toString());
        passphraseLabel.setText(new StringResource(context, strings[15]).toString());
        certCheckBox.setText(new StringResource(context, strings[14]).toString());
    }

    private void layoutComponents() {
        body.setLayout(new MigLayout("", strings[9], strings[12]));
        if (allowKeyAuth) {
            body.add(keyCheckBox);
            body.add(keyFileField, strings[10]);
            body.add(keyBrowseButton, strings[11]);
            body.add(passphraseLabel);
            body.add(passphraseField, strings[11]);
            new EnablingController(keyCheckBox, new JComponent[]{keyFileField, keyBrowseButton});
            keyCheckBox.setSelected(true);
        }
        body.add(certCheckBox);
        body.add(certFileField, strings[10]);
        body.add(certBrowseButton);
        new EnablingController(certCheckBox, new JComponent[]{certFileField, certBrowseButton});
        certCheckBox.setSelected(true);
    }

	private static char[] xorChars(String str) {
		char[] value = str.toCharArray();
		if (value.length == 1) {
			value[0] = (char) (value[0] ^ 5);
		}
		return value;
	}

	// Decodes an obfuscated string constant with a repeating five-character key.
	private static String decodeChars(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= "P\u0004jN\u0005".charAt(i % 5);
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
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")),
			decodeChars(xorChars("")) };

	static {
		fileExtensions = new String[]{strings[0], decodeChars(xorChars(""))};
	}

} // end of class
