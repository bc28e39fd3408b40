/*
 * Gathers the alias, algorithm and key size for a new key pair in one wizard step. The constructor
 * builds labelled rows in a GridBagPanel and sets the header from toString and the help key. The
 * getters read the current control values. allowsNext delegates to isCorrect, which requires a
 * non-empty alias.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;
import com.elrorio.util.resources.StringResource;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class KeyPairGenerationPanel extends WizardStepPanel implements WizardPanel {

    public static final String displayName = decodeString(toXorChars(""));
    public static final String helpKey = decodeString(toXorChars(""));

    private static final String aliasLabelKey = decodeString(toXorChars(""));
    private static final String algorithmLabelKey = decodeString(toXorChars(""));
    private static final String keySizeLabelKey = decodeString(toXorChars(""));
    private static final String errorTitle = decodeString(toXorChars(""));
    private static final String aliasRequiredMessage = decodeString(toXorChars(""));

    private static final String[] algorithms = {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };
    /**
     * The combo box starts with its first entry selected, so getKeySize returns 1024 if the user
     * changes nothing.
     */
    private static final Integer[] keySizes = {
        new Integer(1024), new Integer(2048)
    };


    private static final int fieldColumns = 15;

    private final JTextField aliasField;
    private final JComboBox algorithmBox;
    private final JComboBox keySizeBox;

    public KeyPairGenerationPanel(EventContext context) {
        super(context, new GridBagPanel());

        // contentPanel is the GridBagPanel just passed to super; rows appear in the order addLine
        // is called.
        GridBagPanel panel = (GridBagPanel) contentPanel;

        aliasField = new JTextField(fieldColumns);
        panel.addLine(new MarkedLabel(new StringResource(
            this.context, aliasLabelKey).toString()), aliasField);

        algorithmBox = new JComboBox<>(algorithms);
        panel.addLine(new JLabel(new StringResource(
            this.context, algorithmLabelKey).toString()), algorithmBox);

        keySizeBox = new JComboBox<>(keySizes);
        panel.addLine(new JLabel(new StringResource(
            this.context, keySizeLabelKey).toString()), keySizeBox);

        // toString works here because the superclass constructor has already set context; it
        // supplies the header title from displayName.
        formPanel.setHeader(toString(),
            new StringResource(this.context, helpKey).toString());
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public String getAlgorithm() {
        return (String) algorithmBox.getSelectedItem();
    }

    public int getKeySize() {
        // Unboxes the selected Integer. The box is filled from a non-empty array and starts with a
        // selection.
        return (Integer) keySizeBox.getSelectedItem();
    }

    /**
     * Moving forward runs the full validation, so a blank alias shows the notification and returns
     * false.
     */
    public boolean allowsNext() {
        return isCorrect();
    }

    public boolean allowsPrevious() {
        return true;
    }

    public boolean isCorrect() {
        try {
            // Only the alias is checked; algorithm and key size come from fixed lists of choices.
            UIAssert.notEmpty(aliasField, aliasRequiredMessage);
            return true;
        } catch (VerificationException exception) {
            // On failure the message is shown under the error title, and focus goes to the
            // component carried by the exception.
            new Notification(context,
                errorTitle, exception.getMessage()).show();
            exception.getComponent().requestFocus();
            return false;
        }
    }

      public String toString() {
            return new StringResource(context, displayName).toString();
        }

    // Decodes the XOR-encoded string constants
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5; index 6, for example, uses the
     * index-1 key. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
