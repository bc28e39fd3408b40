/*
 * A Swing panel for editing a failover service configuration: a save button, an enable switch, the
 * manager host, port, timeout and password with a confirmation field, and an optional substitution
 * string. The constructor builds the save button around this panel, sets label texts, wires the
 * controllers and layout, and then loads the given configuration into the widgets.
 * getConfiguration reads the widgets back through getManagerConfiguration and getSubstitution,
 * turning the timeout spinner's seconds into milliseconds. checkInput throws on the first field
 * that fails, while validateSubstitution reports a failure to the user and returns false.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FailoverConfigPanel extends ContextPanel {

    /**
     * Converts between the seconds shown in timeoutSpinner and the milliseconds stored in the
     * configuration; for example, 5 seconds becomes 5000 ms.
     */
    private final static long MS_PER_SECOND = 1000L;

    private final JCheckBox     enabledCheckBox  = new JCheckBox();
    private final JLabel        hostLabel        = new MarkedLabel();
    private final JTextField    hostField        = new JTextField();
    private final JLabel        portLabel        = new JLabel();
    private final PortSpinner integerSpinner = new PortSpinner();
    private final JLabel        timeoutLabel     = new JLabel();
    private final IntegerSpinner    timeoutSpinner   = new IntegerSpinner(1L, 60L, 1L);
    private final JLabel        passwordLabel    = new MarkedLabel();
    private final JPasswordField passwordField   = new JPasswordField();
    private final JLabel        confirmLabel     = new MarkedLabel();
    private final JPasswordField confirmField    = new JPasswordField();
    private final JCheckBox     substitutionCheckBox = new JCheckBox();
    private final JTextField    substitutionField    = new JTextField();
    /**
     * Created in the constructor rather than inline because its SaveAction needs both the context
     * and this panel.
     */
    private final JButton       button;

    public FailoverConfigPanel(final EventContext context, final FailoverServiceConfiguration configuration) {
        super(context);
        // Must run before initControllers, which hands the button to a DisablingController and to
        // buildButtonPanel; a null button there would break both.
        button = new JButton(new SaveAction(context, this));
        applyLabels();
        initControllers();
        setConfiguration(configuration);
    }

    public FailoverServiceConfiguration getConfiguration() {
        return new FailoverServiceConfiguration(getManagerConfiguration(), getSubstitution(), enabledCheckBox.isSelected());
    }

    public String getSubstitution() {
        // An unchecked substitution is stored as "", and setConfiguration later uses
        // StringTools.isValidString on that value to decide whether to tick the checkbox again.
        return substitutionCheckBox.isSelected() ? substitutionField.getText() : "";
    }

    public ManagerConfiguration getManagerConfiguration() {
        // Timeout example: a spinner value of 30 gives 30 * 1000 = 30000 ms; the long constant
        // promotes the product, so it cannot overflow int. The last argument is always false for
        // this panel.
        return new ManagerConfiguration(hostField.getText(),
                integerSpinner.getIntValue(),
                new String(passwordField.getPassword()),
                timeoutSpinner.getIntValue() * MS_PER_SECOND,
                false);
    }

    /**
     * Returns true without checking anything when the substitution checkbox is clear. On failure
     * it shows a notification with the exception's message, moves focus to the component the
     * exception names, and returns false.
     */
    public boolean validateSubstitution() {
        try {
            if (substitutionCheckBox.isSelected()) {
                UIAssert.notEmpty(substitutionField, strings[8]);
            }
            return true;
        } catch (VerificationException verificationFailed) {
            new Notification(context, strings[7], verificationFailed.getMessage()).show();
            verificationFailed.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Checks run in order and stop at the first failure: host, password, password equal to
     * confirmation, then substitution. Arrays.equals compares the two char arrays by content. A
     * mismatch is reported on passwordField with the same message as an empty password.
     */
    public void checkInput() throws VerificationException {
        UIAssert.notEmpty(hostField, strings[10]);
        UIAssert.notEmpty(passwordField, strings[11]);
        UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, strings[11]);
        if (substitutionCheckBox.isSelected()) {
            UIAssert.notEmpty(substitutionField, strings[8]);
        }
    }

    public String toString() {
        return new StringResource(context, strings[9]).toString();
    }

    /**
     * Requires a non-null configuration whose getManagerConfiguration is non-null; otherwise the
     * first dereference throws. Timeout integer division truncates, so 2500 ms loads as 2 seconds.
     */
    private void setConfiguration(final FailoverServiceConfiguration configuration) {
        enabledCheckBox.setSelected(configuration.isEnabled());
        hostField.setText(configuration.getManagerConfiguration().getHost());
        integerSpinner.setIntValue(configuration.getManagerConfiguration().getPort());
        timeoutSpinner.setLongValue(configuration.getManagerConfiguration().getConnectionTimeout() / MS_PER_SECOND);
        passwordField.setText(configuration.getManagerConfiguration().getPassword());
        // The confirmation field gets the same password, so a freshly loaded configuration passes
        // the equality check in checkInput.
        confirmField.setText(configuration.getManagerConfiguration().getPassword());
        substitutionCheckBox.setSelected(StringTools.isValidString(configuration.getSubstitution()));
        substitutionField.setText(configuration.getSubstitution());
    }

    private void applyLabels() {
        enabledCheckBox.setText(new StringResource(context, strings[16]).toString());
        hostLabel.setText(new StringResource(context, strings[17]).toString());
        portLabel.setText(new StringResource(context, strings[19]).toString());
        timeoutLabel.setText(new StringResource(context, strings[14]).toString());
        passwordLabel.setText(new StringResource(context, strings[18]).toString());
        confirmLabel.setText(new StringResource(context, strings[15]).toString());
        substitutionCheckBox.setText(new StringResource(context, strings[20]).toString());
    }

    /**
     * Links the save button to enabledCheckBox and the substitution field to its checkbox, then
     * installs a BorderLayout with the form and button panels placed by constraint strings from
     * the table.
     */
    private void initControllers() {
        new DisablingController(enabledCheckBox, button);
        new EnablingController(substitutionCheckBox, substitutionField);
        setLayout(new BorderLayout());
        add(buildFormPanel(), strings[13]);
        add(buildButtonPanel(), strings[12]);
    }

    private JPanel buildFormPanel() {
        // The layout constraints are empty. The column and row constraints, and each component's
        // cell constraints below, come from the string table, so the add order sets each widget's
        // position.
        final JPanel result = new JPanel(new MigLayout("", strings[4], strings[3]));
        result.add(enabledCheckBox, strings[1]);
        result.add(hostLabel);
        result.add(hostField, strings[0]);
        result.add(portLabel);
        result.add(integerSpinner, strings[5]);
        result.add(timeoutLabel);
        result.add(timeoutSpinner, strings[5]);
        result.add(passwordLabel);
        result.add(passwordField, strings[0]);
        result.add(confirmLabel);
        result.add(confirmField, strings[0]);
        result.add(substitutionCheckBox, strings[2]);
        result.add(substitutionField, strings[6]);
        return result;
    }
    
    private JPanel buildButtonPanel() {
        // The save button is the only button in this panel.
        final JPanel result = UITools.createButtonsPanel(new JButton[]{button}, 2);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

        /**
         * XORs the character only when the input is exactly one character long; any other length
         * is returned as a plain char array copy.
         */
        private static char[] toXorChars(String s) {
            final char[] result = s.toCharArray();
            if (result.length == 1) {
                result[0] ^= 80;
            }
            return result;
        }

        // Reverses the XOR obfuscation of a string literal
        private static String decodeString(char[] a) {
            // Changes the array in place, choosing the value to XOR from the index modulo 5, and
            // returns the interned result.
            for(int i = 0, l = (a = a).length; i < l; i++)
                a[i] ^= (i % 5 == 0) ? 54 * 3 / 3 :
                        (i % 5 == 1) ? 39 :
                                (i % 5 == 2) ? 39 :
                                        (i % 5 == 3) ?  2 * 16 :
                                                        80;
            return new String(a).intern();
        }


    /**
     * Filled once when the class initialises, before any instance exists. Every method reads
     * resource keys, messages and layout constraints from it by index.
     */
    private final static String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };
}
