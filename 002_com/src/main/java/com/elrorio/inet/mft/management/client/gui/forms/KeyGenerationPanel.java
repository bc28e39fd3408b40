/*
 * Collects the settings for generating a key as one wizard step: a name, a comment, a size chosen
 * from 1024 or 2048, and a type chosen from two fixed entries. The constructor sets the header and
 * label texts and then lays the widgets into the body panel, both inherited from WizardStepPanel.
 * Callers read the current widget values through the getters. isCorrect gates the step by
 * requiring only a non-empty name.
 */
package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyGenerationPanel extends WizardStepPanel {

    private static final Integer[] keySizes = {new Integer(1024), new Integer(2048)};
    private static final String[] keyTypes = {decodeChars(xorChars("")), decodeChars(xorChars(""))};
   
    private final JLabel headerLabel = new MarkedLabel(); 
    private final JTextField keyNameField = new JTextField(15);
    private final JLabel keyNameLabel = new JLabel();
    private final JTextField keyCommentField = new JTextField(15);
    private final JLabel keySizeLabel = new JLabel();
    private final JComboBox keySizeCombo = new JComboBox(keySizes);
    private final JLabel keyTypeLabel = new JLabel();
    private final JComboBox keyTypeCombo = new JComboBox(keyTypes);

    public KeyGenerationPanel(EventContext context) {
        super(context, new JPanel());
        initTexts();
        layoutFields();
    }

    public String getKeyName() {
        return keyNameField.getText();
    }

    public String getKeyComment() {
        return keyCommentField.getText();
    }

    public int getKeySize() {
        // The cast holds because the combo is not editable and only offers the keySizes entries;
        // if the user changes nothing, JComboBox keeps its first entry selected and this returns
        // 1024.
        return ((Integer)keySizeCombo.getSelectedItem()).intValue();
    }

    public String getKeyType() {
        return keyTypeCombo.getSelectedItem().toString();
    }

    /**
     * On failure this shows a Notification with the exception's message and moves focus to the
     * component that failed, which is the name field. The comment, size and type are never
     * checked.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(keyNameField, strings[0]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[1], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private void initTexts() {
    	header.setText(new StringResource(context, strings[9]).toString(), new StringResource(context, strings[11]).toString());
        headerLabel.setText(new StringResource(context, strings[10]).toString());
        keyNameLabel.setText(new StringResource(context, strings[8]).toString());
        keySizeLabel.setText(new StringResource(context, strings[7]).toString());
        keyTypeLabel.setText(new StringResource(context, strings[6]).toString());
    }

    private void layoutFields() {
        // Widgets are added in label-and-control pairs in this order. Their placement comes from
        // these MigLayout column and row constraints and from the per-component constraint
        // strings.
        body.setLayout(new MigLayout("", strings[2], strings[5]));
        body.add(headerLabel);
        body.add(keyNameField, strings[3]);
        body.add(keyNameLabel);
        body.add(keyCommentField, strings[3]);
        body.add(keySizeLabel);
        body.add(keySizeCombo, strings[4]);
        body.add(keyTypeLabel);
        body.add(keyTypeCombo);
    }
    
	private static char[] xorChars(String str) {
		char[] value = str.toCharArray();
		// Only a one-character input is changed here, and decodeChars then XORs it again with the
		// key's first character. Longer inputs pass through unchanged.
		if (value.length == 1) {
			value[0] = (char) (value[0] ^ 63);
		}
		return value;
	}

	// Decodes an obfuscated string constant with a repeating five-character key.
	private static String decodeChars(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= "WY3X?".charAt(i % 5);
		}
		// Interning makes equal decoded strings share one instance.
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
			decodeChars(xorChars("")) };

} // end of class
