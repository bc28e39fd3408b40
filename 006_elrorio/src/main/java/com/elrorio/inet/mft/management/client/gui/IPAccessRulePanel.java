/*
 * Provides a wizard step that collects one IP access rule from a required address mask, an
 * optional reason and an allow/deny choice. The fields map one-to-one to an IPAccessRule in both
 * directions through getAccessRule and setAccessRule. isCorrect rejects an empty mask with a
 * notification and moves focus to the offending field.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IPAccessRulePanel extends WizardStepPanel {

    private static final String nameKey = decodeString(toXorChars(""));
    private static final String titleKey = decodeString(toXorChars(""));

    private static final String addressLabelKey = decodeString(toXorChars(""));
    private static final String reasonLabelKey = decodeString(toXorChars(""));
    private static final String allowLabelKey = decodeString(toXorChars(""));
    private static final String denyLabelKey = decodeString(toXorChars(""));

    private static final String addressRequiredKey = decodeString(toXorChars(""));
    private static final String errorTitleKey = decodeString(toXorChars(""));

    /**
     * Preferred column width shared by the mask and reason fields.
     */
    private static final int textFieldColumns = 15;

    private final JTextField addressMaskField;
    private final JTextField reasonField;
    private final JRadioButton allowButton;
    private final JRadioButton denyButton;

    public IPAccessRulePanel(EventContext eventContext) {
        super(eventContext, new GridBagPanel());
        int flag = ControlFlags.flag;
        GridBagPanel content = (GridBagPanel) contentPanel;

        addressMaskField = new JTextField(textFieldColumns);
        // Marked label, because the mask is the one field isCorrect insists on.
        content.addLine(new MarkedLabel(new StringResource(context, addressLabelKey).toString()), addressMaskField);

        reasonField = new JTextField(textFieldColumns);
        content.addLine(new JLabel(new StringResource(context, reasonLabelKey).toString()), reasonField);

        // The shared group keeps allow and deny mutually exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();
        allowButton = new JRadioButton(new StringResource(context, allowLabelKey).toString());
        content.addLine(allowButton);
        buttonGroup.add(allowButton);

        // Allow is selected by default, so an untouched step produces an allowing rule.
        allowButton.setSelected(true);
        denyButton = new JRadioButton(new StringResource(context, denyLabelKey).toString());
        content.addLine(denyButton);
        buttonGroup.add(denyButton);

        // Sets the header from the resource-based name and title once all the fields exist.
        formPanel.setHeader(toString(), getTitle());
        if (flag != 0) {
            Event.flag = !Event.flag;
        }
    }

    public String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    public IPAccessRule getAccessRule() {
        String mask = addressMaskField.getText();
        String reason = reasonField.getText();
        // The rule is allowed only when the allow button is selected; deny is never read directly.
        boolean allowed = allowButton.isSelected();
        return new IPAccessRule(mask, reason, allowed);
    }

    public void setAccessRule(IPAccessRule ipAccessRule) {
        addressMaskField.setText(ipAccessRule.getAddressMask());
        reasonField.setText(ipAccessRule.getReason());
        // Setting both buttons leaves exactly the one that matches the rule selected.
        allowButton.setSelected(ipAccessRule.isAllowed());
        denyButton.setSelected(!ipAccessRule.isAllowed());
    }

    public boolean isCorrect() {
        try {
            // The reason field is not checked, so an empty reason is accepted.
            UIAssert.notEmpty(addressMaskField, addressRequiredKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            // Focus goes to the component named by the exception, here the mask field.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, nameKey).toString();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed, by XOR with 0x5F; the argument stays untouched.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x5F);
        }
        return chars;
    }

    private static String decodeString(char[] s) {
        int i = 0;
        // Each char is XORed in place with a key chosen by index modulo 5; for example, index 8
        // gives 8 % 5 = 3 and key 0x58.
        for (int j = 0, len = s.length; j < len; j++) {
            switch (j % 5) {
				case 0: i = 0x74; break;
				case 1: i = 0x4a; break;
				case 2: i = 0x05; break;
				case 3: i = 0x58; break;
				default: i = 0x5F; break;
            }
            s[j] = (char) (s[j] ^ i);
        }

        return new String(s).intern();
    }

}
