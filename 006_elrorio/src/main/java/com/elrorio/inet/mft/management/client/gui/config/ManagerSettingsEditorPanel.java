/*
 * A Swing form that edits a ManagerConfiguration: host, port, password typed twice, connection
 * timeout in whole minutes, and a debug flag. The constructor sets the label texts and lays out
 * the widgets once. setConfiguration copies a configuration into the widgets, and getConfiguration
 * builds a new configuration from their current values without checking them; isCorrect does the
 * checks and reports the first one that fails. Every label, layout constraint and message key is
 * read from the static resourceKeys table, which is filled when the class loads.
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

class ManagerSettingsEditorPanel extends ContextPanel implements Verifiable {

    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField();
    private final JLabel portLabel = new JLabel();
    /**
     * The port is limited to the range 1 to 65535.
     */
    private final PortSpinner portSpinner = new PortSpinner(1, 65535);
    private final JLabel passwordLabel = new MarkedLabel();
    private final JPasswordField passwordField = new JPasswordField();
    private final JLabel confirmPasswordLabel = new MarkedLabel();
    private final JPasswordField confirmPasswordField = new JPasswordField();
    private final JLabel timeoutLabel = new JLabel();
    /**
     * The spinner holds whole minutes. getConfiguration multiplies the value by 60000 and
     * setConfiguration divides by 60000, so the configuration always stores milliseconds.
     */
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
    private final JCheckBox secondaryCheckBox = new JCheckBox();
    private final JCheckBox debugCheckBox = new JCheckBox();

    public ManagerSettingsEditorPanel(EventContext context) {
        super(context);
        setLabelTexts();
        layoutComponents();
    }

    /**
     * The host is trimmed, so "  host " is stored as "host". The confirmation field is not read
     * here. The timeout is multiplied as a long, so 2 minutes becomes 120000 ms.
     */
    public ManagerConfiguration getConfiguration() {
        return new ManagerConfiguration(hostField.getText().trim(),
                portSpinner.getIntValue(),
                new String(passwordField.getPassword()),
                timeoutSpinner.getIntValue() * 60000L,
                debugCheckBox.isSelected());
    }

    /**
     * A null configuration leaves every field unchanged. Both password fields get the same value,
     * so isCorrect's match check passes right after loading.
     */
    public void setConfiguration(ManagerConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        hostField.setText(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        confirmPasswordField.setText(configuration.getPassword());
        // Integer division truncates: 90000 ms shows as 1 minute, and saving then writes back
        // 60000 ms.
        timeoutSpinner.setIntValue((int) (configuration.getConnectionTimeout() / (1000 * 60)));
        debugCheckBox.setSelected(configuration.getDebug());
    }

    /**
     * The assertions run in order: host not empty, password not empty, password equal to its
     * confirmation. The first one that fails throws VerificationException. Its message is shown in
     * a notification titled by resourceKeys[14], focus moves to the component the exception names,
     * and the method returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(hostField, resourceKeys[12]);
            UIAssert.notEmpty(passwordField, resourceKeys[13]);
            // Arrays.equals compares the two char arrays by content without building Strings. A
            // mismatch is reported against passwordField with the same message key as an empty
            // password.
            UIAssert.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField, resourceKeys[13]
            );
            return true;
        } catch (VerificationException e) {
            new Notification(context, resourceKeys[14], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * The panel's display text is a looked-up resource rather than the class name.
     */
    public String toString() {
        return new StringResource(context, resourceKeys[15]).toString();
    }

    /**
     * Each text is resolved through StringResource against this panel's context. The call runs
     * from the constructor, after super(context).
     */
    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[6]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[11]).toString());
        confirmPasswordLabel.setText(new StringResource(context, resourceKeys[5]).toString());
        timeoutLabel.setText(new StringResource(context, resourceKeys[10]).toString());
        secondaryCheckBox.setText(new StringResource(context, resourceKeys[8]).toString());
        debugCheckBox.setText(new StringResource(context, resourceKeys[7]).toString());
    }

    /**
     * MigLayout takes its column and row constraints from resourceKeys[4] and [3]. Components are
     * placed in the order they are added, so each label must come just before its field. Fields
     * use constraint [0] or [1], and the debug checkbox uses [2].
     */
    private void layoutComponents() {
        setLayout(new MigLayout("", resourceKeys[4], resourceKeys[3]));
        add(hostLabel);
        add(hostField, resourceKeys[0]);
        add(portLabel);
        add(portSpinner, resourceKeys[1]);
        add(passwordLabel);
        add(passwordField, resourceKeys[0]);
        add(confirmPasswordLabel);
        add(confirmPasswordField, resourceKeys[0]);
        add(timeoutLabel);
        add(timeoutSpinner, resourceKeys[1]);
        add(debugCheckBox, resourceKeys[2]);
    }

    /**
     * Sixteen entries, addressed by fixed index throughout the class. The static block runs at
     * class initialization, before any constructor, so every entry is set by the time
     * setLabelTexts and layoutComponents read it.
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
     * Converts the string to a char array. Only a one-character input gets an extra XOR with 0x21;
     * inputs of any other length are returned unchanged.
     */
    private static char[] toCharArrayKeyed(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x21;
        }
        return ac;
    }

    // Decodes a masked string by XOR with a repeating five-value key.
    private static String unmaskString(char ac[]) {
        // ac1 is the same array as ac, so the caller's array is changed in place. The key is
        // chosen by j % 5: index 7 uses 7 % 5 = 2, which is 116. The result is interned, so equal
        // keys share one String instance.
        int i = ac.length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 33;
                    break;
            }
            ac1[j] ^= (char) key;
        }

        return (new String(ac)).intern();
    }
}
