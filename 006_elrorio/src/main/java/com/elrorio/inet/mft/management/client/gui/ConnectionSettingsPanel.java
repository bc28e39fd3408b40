/*
 * Collects a host, port and password for a connection, prefilled from the constructor arguments,
 * and can hide the host and port rows. The constructor builds the components, sets the label texts
 * and lays out the rows, and only then fills in the values. isCorrect checks the required fields
 * and reports the first failure through a Notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class ConnectionSettingsPanel extends StandardPanel implements Verifiable {
    /**
     * The display name and label texts are resolved through StringResource; errorTitle and the two
     * messages are passed as they are to Notification and UIAssert.
     */
    private static final String displayName = decodeKeyed(toKeyChars(""));
    private static final String hostLabelText = decodeKeyed(toKeyChars(""));
    private static final String portLabelText = decodeKeyed(toKeyChars(""));
    private static final String passwordLabelText = decodeKeyed(toKeyChars(""));
    private static final String errorTitle = decodeKeyed(toKeyChars(""));
    private static final String hostRequiredMessage = decodeKeyed(toKeyChars(""));
    private static final String passwordRequiredMessage = decodeKeyed(toKeyChars(""));
    
    private static final int fieldColumns = 15;
    
    private final EventContext context;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    
    /**
     * Values are set after layout, so the host and port are stored even when hostPortHidden keeps
     * their rows off the panel.
     */
    public ConnectionSettingsPanel(EventContext context, String host, int port, String password, boolean hostPortHidden) {
        Assert.notNull(context);
        this.context = context;
        // The two fields that isCorrect requires get a MarkedLabel; the port uses a plain JLabel.
        hostLabel = new MarkedLabel();
        hostField = new JTextField(fieldColumns);
        portLabel = new JLabel();
        // The range 1 to 65535 covers every valid nonzero TCP or UDP port.
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField(fieldColumns);
        initLabelTexts();
        layoutFields(hostPortHidden);
        hostField.setText(host);
        portSpinner.setIntValue(port);
        passwordField.setText(password);
    }
    
    public String getHost() {
        // Leading and trailing whitespace is trimmed, so a host typed with spaces around it is
        // returned without them.
        return hostField.getText().trim();
    }
    
    public int getPort() {
        return portSpinner.getIntValue();
    }
    
    public String getPassword() {
        return new String(passwordField.getPassword());
    }
    
    public boolean isCorrect() {
        try {
            // The host is checked before the password, so when both are empty only the host
            // message shows. The host check also runs when its row is hidden, so a hidden panel
            // needs a non-empty host from the constructor.
            UIAssert.notEmpty(hostField, hostRequiredMessage);
            UIAssert.notEmpty(passwordField, passwordRequiredMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            // The component carried by the exception gets focus, which puts the cursor in the
            // field that failed.
            e.getComponent().requestFocus();
            return false;
        }
    }
    
    public String toString() {
        return new StringResource(context, displayName).toString();
    }
    
    private void initLabelTexts() {
        hostLabel.setText(new StringResource(context, hostLabelText).toString());
        portLabel.setText(new StringResource(context, portLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
    }
    
    private void layoutFields(boolean hideHostPort) {
        if (!hideHostPort) {
            addTextField(hostLabel, hostField);
            addSpinner(portLabel, portSpinner);
        }
        addTextField(passwordLabel, passwordField);
        finish();
    }
    
    /**
     * Only a one-char input is XORed here, with 80. decodeKeyed then XORs position 0 with 63, a
     * net 80 ^ 63 = 111.
     */
    private static char[] toKeyChars(String key) {
        final char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 80;
        }
        return chars;
    }
    
    // XORs each char with a five-step repeating key
    private static String decodeKeyed(char[] chars) {
        for (int p = 0, n = chars.length; n > p; p++) {
            chars[p] ^= p % 5 == 0 ? 63 : (p % 5 == 1 ? 103 : (p % 5
                    == 2 ? 25 : (p % 5 == 3 ? 83 : 80)));
        }
        return new String(chars).intern();
    }
}
