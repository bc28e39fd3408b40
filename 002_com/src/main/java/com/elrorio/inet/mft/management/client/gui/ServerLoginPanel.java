/*
 * Collects a server host, port and password in a standard form that can be verified. When the
 * caller passes identified = true, only the password row is laid out. The host and port fields
 * still receive the values passed in, so their getters return those values. isCorrect checks the
 * host and then the password for content, shows a notification for the first failure and moves
 * focus to that field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class ServerLoginPanel extends StandardPanel implements Verifiable {

    /**
     * The labels get their text before layoutFields adds them. The initial values are written
     * after layout, into fields that exist whether or not they are shown.
     */
    public ServerLoginPanel(EventContext context, String host, int port, String password, boolean identified) {
        Assert.notNull(context);
        this.context = context;
        hostLabel = new MarkedLabel();
        hostField = new JTextField(fieldColumns);
        portLabel = new JLabel();
        // The spinner is given the bounds 1 and 65535.
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField(fieldColumns);
        initLabels();
        layoutFields(identified);
        hostField.setText(host);
        portSpinner.setIntValue(port);
        passwordField.setText(password);
    }

    public String getHost() {
        // Leading and trailing whitespace is removed, so "  host " becomes "host".
        return hostField.getText().trim();
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public String getPassword() {
        // Builds a String from the char array that JPasswordField.getPassword returns.
        return new String(passwordField.getPassword());
    }

    /**
     * The checks run in order, host first, and the first VerificationException ends them. Its
     * message goes into the notification, and its component gets the focus request before false is
     * returned.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(hostField, hostRequiredText);
            UIAssert.notEmpty(passwordField, passwordRequiredText);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleText, e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    public String toString() {
        return new StringResource(context, titleText).toString();
    }
    // ----------------------------------------------------------------------------------------------------

    private void initLabels() {
        hostLabel.setText(new StringResource(context, hostLabelText).toString());
        portLabel.setText(new StringResource(context, portLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
    }

    /**
     * Host and port rows are added only when the caller is not identified. The password row is
     * always added, and finish() is called after all rows are in place.
     */
    private void layoutFields(boolean identified) {
        if (!identified) {
            addTextField(hostLabel, hostField);
            addSpinner(portLabel, portSpinner);
        }
        addTextField(passwordLabel, passwordField);
        finish();
    }
    // ----------------------------------------------------------------------------------------------------

    private final EventContext context;

    private final JLabel hostLabel;
    private final JTextField hostField;

    private final JLabel portLabel;
    private final PortSpinner portSpinner;

    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    private final static String titleText = decodeString(prepareChars(""));
    private final static String errorTitleText = decodeString(prepareChars(""));

    private final static String hostLabelText = decodeString(prepareChars(""));
    private final static String hostRequiredText = decodeString(prepareChars(""));
    private final static String portLabelText = decodeString(prepareChars(""));
    private final static String passwordLabelText = decodeString(prepareChars(""));
    private final static String passwordRequiredText = decodeString(prepareChars(""));

    /**
     * JTextField's column count sets its preferred width; both the host and password fields use
     * 15.
     */
    private final static int fieldColumns = 15;

    /**
     * Only a one-character input gets its char XORed with 0x3b. Empty or longer inputs pass
     * through unchanged.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    /**
     * XORs each char in place with a value chosen by index modulo 5. For example, index 5 gives 5
     * % 5 = 0 and is XORed with 85. The result is interned.
     */
    private static String decodeString(char[] xorChars) {
        char[] decoded = xorChars;
        int i = 0;
        for (int len = decoded.length; i < len; i++) {
            decoded[i] = (char) (decoded[i] ^ (
                    i % 5 == 0 ? 85
                            : i % 5 == 1 ? 114
                            : i % 5 == 2 ? 13
                            : i % 5 == 3 ? 86
                            : 59));
        }
        return new String(decoded).intern();
    }

}
