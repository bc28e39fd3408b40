/*
 * Builds a wizard step that asks for a key name, an algorithm from a two-entry list and a key size
 * of 1024 or 2048 on a GridBagPanel. The constructor adds the three labelled rows in order, then
 * sets the wizard header using this panel's own toString as the title. The getters read the
 * current selections directly from the widgets. isCorrect only requires the name field to be
 * non-empty.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class KeyPairPanel extends WizardStepPanel implements WizardPanel {
    public static final String headerText = b("");
    public static final String titleText = b("");
    private static final String fieldLabelText = b("");
    private static final String algorithmLabelText = b("");
    private static final String keySizeLabelText = b("");
    private static final String fieldMessage = b("");
    private static final String errorTitle = b("");
    private static final String[] ALGORITHMS = new String[]{
            b(""),
            b("")
    };
    /**
     * The sizes are stored as Integer objects because JComboBox holds objects. getKeySize unboxes
     * the selected one.
     */
    private static final Integer[] KEY_SIZES = new Integer[]{
            new Integer(1024),
            new Integer(2048)
    };

    private static final int COLUMNS = 15;
    private final JTextField nameField;
    private final JComboBox algorithmBox;
    private final JComboBox keySizeBox;

    public KeyPairPanel(EventContext context) {
        super(context, new GridBagPanel());
        // This cast holds because the super call always receives a GridBagPanel.
        GridBagPanel panel = (GridBagPanel) body;

        nameField = new JTextField(COLUMNS);
        panel.addLine(
                new MarkedLabel(new StringResource(this.context, fieldLabelText).toString()),
                nameField
        );

        algorithmBox = new JComboBox(ALGORITHMS);
        panel.addLine(
                new JLabel(new StringResource(this.context, algorithmLabelText).toString()),
                algorithmBox
        );

        keySizeBox = new JComboBox(KEY_SIZES);
        panel.addLine(
                new JLabel(new StringResource(this.context, keySizeLabelText).toString()),
                keySizeBox
        );

        // toString resolves titleText through the context, which super has already set, so it can
        // be called here.
        CertificateFactory.setHeader(toString(),
                          new StringResource(this.context, headerText).toString()
        );
    }

    public String getKeyName() {
        return nameField.getText();
    }

    public String getAlgorithm() {
        // The combo box is not made editable, so the selected item is always one of the ALGORITHMS
        // strings and the cast holds.
        return (String) algorithmBox.getSelectedItem();
    }

    public int getKeySize() {
        // The first entry is selected by default, so the result is 1024 unless the user picks
        // 2048.
        return ((Integer) keySizeBox.getSelectedItem()).intValue();
    }

    /**
     * Only the name is checked. The algorithm and size always have a selection.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, fieldMessage);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Gives the localized step title. The constructor also uses it as the header title.
     */
    public String toString() {
        return new StringResource(context, titleText).toString();
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String b(String s) {
        // XORs each character with a key that cycles through five values by index modulo 5. A
        // one-character input is XORed once more before the loop.
        char[] data = s.toCharArray();
        if (data.length == 1) data[0] ^= 'G';
        for (int i = 0, l = data.length, j; i < l; i++) {
            switch (i % 5) {
                case 0: j = '^'; break;
                case 1: j = 18; break;
                case 2: j = 'j'; break;
                case 3: j = 79; break;
                default: j = 71; break;
            }
            data[i] ^= j;
        }
        return new String(data).intern();
    }
}
