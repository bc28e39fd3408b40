/*
 * Builds a wizard step that edits one IP access rule: a required address-mask field, an optional
 * reason field, and an allow/deny radio pair. setRule copies a rule into the controls, and getRule
 * builds a fresh IPAccessRule from their current state, so the two round-trip the mask, the reason
 * and the allowed flag. isCorrect is the check to run before getRule: it rejects an empty mask,
 * shows a notification and moves focus to that field. Every label and title is looked up through
 * StringResource with the class's string constants as keys.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.Event;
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

final class AccessRuleEditPanel extends WizardStepPanel {

    private static final String rulesTitle = decode(prepare(""));
    private static final String titleText = decode(prepare(""));
    private static final String addressMaskLabel = decode(prepare(""));
    private static final String reasonLabel = decode(prepare(""));
    private static final String allowLabel = decode(prepare(""));
    private static final String denyLabel = decode(prepare(""));
    private static final String verificationTitle = decode(prepare(""));
    private static final String emptyFieldMessage = decode(prepare(""));
    /**
     * Passed to both text fields as their column count, which sets their preferred width but does
     * not limit how much can be typed.
     */
    private static final int columnCount = 15;

    private final JTextField addressMaskField;
    private final JTextField reasonField;
    private final JRadioButton allowButton;
    private final JRadioButton denyButton;

    public AccessRuleEditPanel(EventContext context) {
        super(context, new GridBagPanel());
        // The shared DisplaySettings flag is read before the form is built; when it is set, the
        // constructor flips the global Event.flag as its last step.
        boolean flag = DisplaySettings.flag;
        GridBagPanel body = (GridBagPanel)this.body;
        addressMaskField = new JTextField(columnCount);
        body.addLine(new MarkedLabel(new StringResource(this.context, addressMaskLabel).toString()), addressMaskField);
        reasonField = new JTextField(columnCount);
        body.addLine(new JLabel(new StringResource(this.context, reasonLabel).toString()), reasonField);
        // Both radio buttons go into one ButtonGroup so that only one can be selected. Allow is
        // preselected, so a new rule is an allow rule unless the user picks deny.
        ButtonGroup group = new ButtonGroup();
        allowButton = new JRadioButton(new StringResource(this.context, allowLabel).toString());
        body.addLine(allowButton);
        group.add(allowButton);
        allowButton.setSelected(true);
        denyButton = new JRadioButton(new StringResource(this.context, denyLabel).toString());
        body.addLine(denyButton);
        group.add(denyButton);
        // Registers the panel's toString text together with getTitle, so both resource lookups
        // already run during construction.
        TitleRegistry.register(toString(), getTitle());
        if (flag) {
            Event.flag = !Event.flag;
        }
    }

    public String getTitle() {
        return new StringResource(context, titleText).toString();
    }

    /**
     * Reads the controls as they are without validating them, so callers should pass isCorrect
     * first or the rule may carry an empty mask.
     */
    public IPAccessRule getRule() {
        String addressMask = addressMaskField.getText();
        String reason = reasonField.getText();
        boolean isAllowed = allowButton.isSelected();
        return new IPAccessRule(addressMask, reason, isAllowed);
    }

    /**
     * Of the two setSelected calls only the one passing true takes effect, because a grouped
     * button is not cleared by setSelected(false); selecting it clears the other button.
     */
    public void setRule(IPAccessRule rule) {
        addressMaskField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        allowButton.setSelected(rule.isAllowed());
        denyButton.setSelected(!rule.isAllowed());
    }

    public boolean isCorrect() {
        try {
            // When the mask is empty, UIAssert throws a VerificationException that carries both
            // the message and the failing component. The reason field is not checked, so it may
            // stay empty.
            UIAssert.notEmpty(addressMaskField, emptyFieldMessage);
            return true;
        } catch (VerificationException x) {
            new Notification(context, verificationTitle, x.getMessage()).show();
            // Moving focus to the component named by the exception puts the user on the field that
            // failed.
            x.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, rulesTitle).toString();
    }

    /**
     * Only a one-character input is changed here, XORed with 'k'. decode then applies its own key
     * for index 0 on top of that.
     */
    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'k';
        }
        return chars;
    }

    // Restores a protected string constant with a repeating five-key XOR.
    private static String decode(char[] chars) {
        // The key for index i is chosen by i % 5; for example, index 7 gives mod 2 and uses '_'.
        // The array is changed in place, and the result is interned so equal constants share one
        // String.
        for (int i = 0; i < chars.length; i++) {
            int mod = i % 5;
            chars[i] =
                    (char) (chars[i] ^ (mod == 0 ? '{' : mod == 1 ? 'r' : mod == 2 ? '_' :
                            mod == 3 ? '\007' : 'k'));
        }
        return new String(chars).intern();
    }

}
