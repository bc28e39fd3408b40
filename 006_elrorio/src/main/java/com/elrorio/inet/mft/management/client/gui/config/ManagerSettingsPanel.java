/*
 * A Swing form that edits a ManagerConfiguration (host, port, password typed twice, timeout in
 * minutes, debug flag) plus one extra checkbox. The constructor flag showOptionCheckBox decides
 * whether that checkbox is added to the layout. Its state is read and written only through
 * isOptionSelected and setOptionSelected and never enters the configuration. setConfiguration
 * fills the widgets, getConfiguration builds a configuration from them without checking, and
 * isCorrect does the validation and shows the first failure. Texts, layout constraints and message
 * keys come from the static resourceKeys table, built at class load.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ManagerSettingsPanel extends ContextPanel implements Verifiable {

    /**
     * Fixed at construction. layoutComponents reads it to decide whether the option checkbox is
     * added, and setOptionSelected reads it to decide whether to apply a value.
     */
    private final boolean showOptionCheckBox;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JCheckBox optionCheckBox;
    private final JCheckBox debugCheckBox;

    /**
     * The flag is stored before setLabelTexts and layoutComponents run, because the layout depends
     * on it. Every widget is created before those two calls use them.
     */
    public ManagerSettingsPanel(EventContext context, boolean showOptionCheckBox) {
        super(context);
        this.showOptionCheckBox = showOptionCheckBox;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new MarkedLabel();
        confirmPasswordField = new JPasswordField();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
        optionCheckBox = new JCheckBox();
        debugCheckBox = new JCheckBox();
        setLabelTexts();
        layoutComponents();
    }

    /**
     * The host is trimmed, and the minutes are multiplied by 60000 as a long, so 3 minutes becomes
     * 180000 ms. Neither the confirmation field nor the option checkbox is read here.
     */
    public ManagerConfiguration getConfiguration() {
        return new ManagerConfiguration(hostField.getText().trim(),
                portSpinner.getIntValue(),
                new String(passwordField.getPassword()),
                timeoutSpinner.getIntValue() * 60000L,
                debugCheckBox.isSelected());
    }

    /**
     * A null configuration is ignored. The password goes into both password fields, so the match
     * check in isCorrect holds right after loading.
     */
    public void setConfiguration(ManagerConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        hostField.setText(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        confirmPasswordField.setText(configuration.getPassword());
        // Truncating division: a stored 150000 ms shows as 2 minutes.
        timeoutSpinner.setIntValue((int) (configuration.getConnectionTimeout() / (1000 * 60)));
        debugCheckBox.setSelected(configuration.getDebug());
    }

    /**
     * Reads the checkbox even when it is hidden. A hidden box is never set by setOptionSelected
     * and a JCheckBox starts unselected, so in that case this returns false.
     */
    public boolean isOptionSelected() {
        return optionCheckBox.isSelected();
    }

    /**
     * When the checkbox is not shown, the call does nothing, so the option stays unselected.
     */
    public void setOptionSelected(boolean secondary) {
        if (showOptionCheckBox) {
            optionCheckBox.setSelected(secondary);
        }
    }

    /**
     * The checks run in order: host not empty (key [8]), password not empty (key [7]), password
     * equal to its confirmation (also key [7]). The first failing UIAssert throws. The handler
     * shows the exception's message in a notification titled by resourceKeys[6], moves focus to
     * the component it names, and returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(hostField, resourceKeys[8]);
            UIAssert.notEmpty(passwordField, resourceKeys[7]);
            UIAssert.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField, resourceKeys[7]
            );
            return true;
        } catch (VerificationException e) {
            new Notification(context, resourceKeys[6], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Labels are resolved through StringResource against the panel's context. The option checkbox
     * gets its text even when it is not shown.
     */
    private void setLabelTexts() {

        hostLabel.setText(new StringResource(context, resourceKeys[12]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[10]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        confirmPasswordLabel.setText(new StringResource(context, resourceKeys[15]).toString());
        timeoutLabel.setText(new StringResource(context, resourceKeys[14]).toString());
        optionCheckBox.setText(new StringResource(context, resourceKeys[13]).toString());
        debugCheckBox.setText(new StringResource(context, resourceKeys[11]).toString());
    }

    private void layoutComponents() {
        // Column and row constraints come from resourceKeys[1] and [2]. Components fill the grid
        // in the order they are added, as label and field pairs with constraint [4] or [5].
        setLayout(new MigLayout("", resourceKeys[1], resourceKeys[2]));
        add(hostLabel);
        add(hostField, resourceKeys[4]);
        add(portLabel);
        add(portSpinner, resourceKeys[5]);
        add(passwordLabel);
        add(passwordField, resourceKeys[4]);
        add(confirmPasswordLabel);
        add(confirmPasswordField, resourceKeys[4]);
        // When shown, the option checkbox sits between the password confirmation and the timeout
        // rows, with constraint [0]. When it is not added, the timeout row moves up.
        if (showOptionCheckBox) {
            add(optionCheckBox, resourceKeys[0]);
        }
        add(timeoutLabel);
        add(timeoutSpinner, resourceKeys[5]);
        // The debug checkbox is always added last, with constraint [3].
        add(debugCheckBox, resourceKeys[3]);
    }

    /**
     * Sixteen entries, addressed by fixed index. They are filled by the static block during class
     * initialization, before any constructor can read them.
     */
    private static final String[] resourceKeys;

    static {
        resourceKeys = (new String[] {
            null, null, null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null
        });
        resourceKeys[0] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[1] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[2] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[3] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[4] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[5] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[6] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[7] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[8] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[9] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[10] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[11] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[12] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[13] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[14] = unmaskString(toCharArrayKeyed(""));
        resourceKeys[15] = unmaskString(toCharArrayKeyed(""));
    }

    /**
     * Turns the string into a char array. Only a one-character array gets an extra XOR with 0x42.
     */
    private static char[] toCharArrayKeyed(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x42;
        }
        return ac;
    }

    // Decodes a masked string by XOR with a repeating five-value key.
    private static String unmaskString(char ac[]) {
        // ac1 aliases ac, so the XOR changes the caller's array in place. The key value depends on
        // j % 5: index 6 uses 6 % 5 = 1, which is 99. The interned result lets equal keys share
        // one instance.
        int i = ac.length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 66;
                    break;
            }
            ac1[j] ^= (char) key;
        }

        return (new String(ac)).intern();
    }
}
