/*
 * Wizard step that collects a name, a type and a size for a new key. The constructor adds three
 * labelled rows to the GridBagPanel passed to WizardStepPanel: a marked label with a text field
 * for the name, then combo boxes for the two type names and for the sizes 1024 and 2048. It then
 * sets the header from the title and help text. The getters read the widgets' current values, and
 * isCorrect checks the name before WizardStepPanel.allowsNext lets the wizard move on.
 */
package com.elrorio.inet.mft.management.client.gui;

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

final class KeyParametersPanel extends WizardStepPanel implements WizardPanel {

    public static final String titleText;
    public static final String helpText;

    private static final String nameLabelKey = xorToString(xorBytes(""));
    private static final String typeLabelKey;
    private static final String sizeLabelKey;
    private static final String errorTitleKey = xorToString(xorBytes(""));
    private static final String nameRequiredKey;
    private static final String[] keyTypeNames;
    private static final Integer[] keySizeOptions;
    /**
     * Width hint for the name field in columns; it does not limit the length of the text.
     */
    private static final int NAME_FIELD_COLUMNS = 15;

    private final JTextField nameField;
    private final JComboBox typeCombo;
    private final JComboBox sizeCombo;

    static {
        sizeLabelKey = xorToString(xorBytes(""));
        helpText = xorToString(xorBytes(""));
        typeLabelKey = xorToString(xorBytes(""));
        nameRequiredKey = xorToString(xorBytes(""));
        titleText = xorToString(xorBytes(""));
        keyTypeNames = new String[]{xorToString(xorBytes("")), xorToString(xorBytes(""))};
        // The sizes are boxed Integers so that getKeySize can cast the selected item back. A combo
        // box built from a non-empty array selects its first item, so 1024 is the starting choice.
        keySizeOptions = new Integer[]{new Integer(1024), new Integer(2048)};
    }

    public KeyParametersPanel(EventContext eventContext) {
        super(eventContext, new GridBagPanel());

        // This cast holds because the super call above passed a GridBagPanel, which
        // WizardStepPanel stores as contentPanel.
        GridBagPanel panel = (GridBagPanel) contentPanel;
        nameField = new JTextField(NAME_FIELD_COLUMNS);
        panel.addLine(new MarkedLabel(new StringResource(eventContext, nameLabelKey).toString()), nameField);
        typeCombo = new JComboBox(keyTypeNames);

        panel.addLine(new JLabel(new StringResource(eventContext, typeLabelKey).toString()), typeCombo);
        sizeCombo = new JComboBox(keySizeOptions);

        panel.addLine(new JLabel(new StringResource(eventContext, sizeLabelKey).toString()), sizeCombo);
        // The header title comes from this.toString(), which resolves titleText through the
        // context set up by the super constructor.
        formPanel.setHeader(this.toString(), new StringResource(eventContext, helpText).toString());
    }

    public String getKeyName() {
        return nameField.getText();
    }

    public String getKeyType() {
        return (String) typeCombo.getSelectedItem();
    }

    public int getKeySize() {
        // Unboxes the selected size; the combo holds only the Integer options built in the static
        // block.
        return ((Integer) sizeCombo.getSelectedItem()).intValue();
    }

    /**
     * Only the name is checked. UIAssert.notEmpty signals a blank field by throwing
     * VerificationException. Its message becomes the notification text and its component gets
     * focus, and returning false keeps the wizard on this step.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, nameRequiredKey);
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        return new StringResource(context, titleText).toString();
    }

    private static char[] xorBytes(String bArray) {
        char[] bytes = bArray.toCharArray();

        if (bytes.length == 1)
            bytes[0] ^= (char) 51;

        return bytes;
    }

    /**
     * Each char is XORed with the key at its index mod 5 (103, 114, 74, 108, 51), and the result
     * is interned.
     */
    private static String xorToString(char[] bytes) {

        for (int i = 0, len = bytes.length; i < len; ++i) {
            bytes[i] = ((char) (bytes[i] ^ (i % 5 == 0 ? (char) 103 :
                    (i % 5 == 1 ? (char) 114 :
                            (i % 5 == 2 ? (char) 74 :
                                    (i % 5 == 3 ? (char) 108
                                            : (char) 51))))));
        }

        return new String(bytes).intern();
    }

}
