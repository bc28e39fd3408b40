/*
 * Wizard step that edits one IPAccessRule through an address mask field, a reason field and an
 * allowed/denied radio pair. Labels, the title and the display name are resolved as string
 * resources through the event context, and the constructor registers the display name with its
 * title in TitleRegistry. getRule builds a new rule from the current field values, setRule copies
 * a rule back into the fields, and isCorrect requires a non-empty address mask before the step can
 * be accepted.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IpAccessRulePanel
        extends WizardStepPanel {
    private final static String displayName;
    private final static String titleText;
    private final static String addressMaskLabel = decodeChars(xorChars(""));
    private final static String reasonLabel;
    private final static String allowedLabel;
    private final static String deniedLabel;
    private final static String errorTitle = decodeChars(xorChars(""));
    private final static String addressMaskError;
    /**
     * Width in character columns, shared by both text fields.
     */
    private final static int columns = 15;
    private final JTextField addressMaskField;
    private final JTextField reasonField;
    private final JRadioButton allowedButton;
    private final JRadioButton deniedButton;

    static {
        titleText = decodeChars(xorChars(""));
        allowedLabel = decodeChars(xorChars(""));
        deniedLabel = decodeChars(xorChars(""));
        displayName = decodeChars(xorChars(""));
        reasonLabel = decodeChars(xorChars(""));
        addressMaskError = decodeChars(xorChars(""));
    }

    public IpAccessRulePanel(EventContext context) {
        super(context, new GridBagPanel());
        // The cast relies on body being the GridBagPanel just handed to the superclass
        // constructor.
        GridBagPanel panel = (GridBagPanel) body;

        addressMaskField = new JTextField(columns);
        // The mask row uses a MarkedLabel, while the reason row uses a plain JLabel; only the mask
        // is checked in isCorrect.
        panel.addLine(new MarkedLabel(new StringResource(this.context, addressMaskLabel).toString()), addressMaskField);

        reasonField = new JTextField(columns);
        panel.addLine(new JLabel(new StringResource(this.context, reasonLabel).toString()), reasonField);

        // One ButtonGroup makes the two buttons mutually exclusive, and allowed is preselected, so
        // a new rule starts as allowing.
        ButtonGroup group = new ButtonGroup();

        allowedButton = new JRadioButton(new StringResource(this.context, allowedLabel).toString());
        panel.addLine(allowedButton);
        group.add(allowedButton);
        allowedButton.setSelected(true);

        deniedButton = new JRadioButton(new StringResource(this.context, deniedLabel).toString());
        panel.addLine(deniedButton);
        group.add(deniedButton);

        // Runs last because toString and getTitle both resolve resources through the context.
        TitleRegistry.register(toString(), getTitle());
    }

    public String getTitle() {
        return new StringResource(context, titleText).toString();
    }

    public IPAccessRule getRule() {
        String addressMask = addressMaskField.getText();
        String reason = reasonField.getText();
        // Denied is expressed only by allowed being unselected; deniedButton itself is not read
        // here.
        boolean allowed = allowedButton.isSelected();
        return new IPAccessRule(addressMask, reason, allowed);
    }

    public void setRule(IPAccessRule rule) {
        addressMaskField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        allowedButton.setSelected(rule.isAllowed());
        // Both buttons are set, so the pair matches the rule's allowed flag whatever was selected
        // before.
        deniedButton.setSelected(!rule.isAllowed());
    }

    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(addressMaskField, addressMaskError);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            // After the notification, focus moves to the component the exception reports, so the
            // user lands on the field in error.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, displayName).toString();
    }

    // First step of decoding an encoded string constant
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 78;
        return chars;
    }

    // Second step: XORs each char with a key cycling over five values
    private static String decodeChars(char[] chars) {
        int length = chars.length, i = 0;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 15 : ((i % 5) == 1 ? 62 : ((i % 5) == 2 ? 22 : ((i % 5) == 3 ? 57 : 78)))));
            length = chars.length;
            i++;
        }
        return new String(chars).intern();
    }
}
