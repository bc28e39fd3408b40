/*
 * A Swing panel for editing one ManagerConfiguration and checking it through Verifiable.isCorrect.
 * The host combo box is editable and is filled by getHostNames from the local network interfaces.
 * The timeout spinner works in minutes and is converted to and from milliseconds. The verbose
 * checkbox is shown and settable only when allowDebug is true; the debug checkbox is always shown
 * and goes into the configuration. setConfiguration is called separately from the constructor and
 * ignores null.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.ManagerConfigurationSet;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

class ManagerConfigPanel extends ContextPanel implements Verifiable {

    /**
     * When false, verboseCheckBox is never added to the layout and setVerbose leaves it alone, so
     * isVerbose keeps returning the checkbox's initial unselected state.
     */
    private final boolean          allowDebug;
    private final JLabel           hostLabel;
    private final JComboBox        hostComboBox;
    private final JLabel           portLabel;
    private final PortSpinner      portSpinner;
    private final JLabel           passwordLabel;
    private final JPasswordField   passwordField;
    private final JLabel           confirmLabel;
    private final JPasswordField   confirmField;
    private final JLabel           timeoutLabel;
    private final IntegerSpinner   timeoutSpinner;
    private final JCheckBox        verboseCheckBox;
    private final JCheckBox        debugCheckBox;

    public ManagerConfigPanel(final EventContext context, boolean allowDebug) {
        super(context);
        this.allowDebug = allowDebug;
        hostLabel = new MarkedLabel();
        // getHostNames runs during construction; this works because super(context) has already
        // stored the context it uses.
        hostComboBox = new JComboBox(getHostNames());
        hostComboBox.setEditable(true);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmLabel = new MarkedLabel();
        confirmField = new JPasswordField();
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
        verboseCheckBox = new JCheckBox();
        debugCheckBox = new JCheckBox();
        initLabels();
        buildLayout();
    }

    public ManagerConfiguration getConfiguration() {
        // The cast to long before multiplying avoids int overflow; for example, 2 minutes gives
        // 120000 ms. The verbose state is not part of the returned configuration.
        return new ManagerConfiguration(hostComboBox.getSelectedItem().toString(),
                portSpinner.getIntValue(),
                new String(passwordField.getPassword()),
                (long)timeoutSpinner.getIntValue()  * 60000l,
                debugCheckBox.isSelected());
    }

    public void setConfiguration(final ManagerConfiguration configuration) {
        // A null configuration leaves every field as it was.
        if (configuration == null) {
            return;
        }
        hostComboBox.setSelectedItem(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        confirmField.setText(configuration.getPassword());
        // Integer division truncates, so 90000 ms loads as 1 minute. The result is then narrowed
        // to int for the spinner.
        timeoutSpinner.setIntValue((int)(configuration.getConnectionTimeout() / 60000l));
        debugCheckBox.setSelected(configuration.getDebug());
    }

    public boolean isVerbose() {
        return verboseCheckBox.isSelected();
    }

    /**
     * Ignored when allowDebug is false, matching the checkbox being left out of the layout.
     */
    public void setVerbose(final boolean verbose) {
        if (allowDebug) {
            verboseCheckBox.setSelected(verbose);
        }
    }

    /**
     * The host is trimmed before the length test, so a host of only spaces is rejected. The
     * password must be non-empty and equal to the confirmation. The first failure shows a
     * notification, focuses the offending field and returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.isTrue(hostComboBox.getSelectedItem().toString().trim().length() > 0,
                    hostComboBox, strings[15]);
            UIAssert.notEmpty(passwordField, strings[16]);
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, strings[16]);
            return true;
        } catch (VerificationException verificationFailed) {
            new Notification(context, strings[17], verificationFailed.getMessage()).show();
            verificationFailed.getComponent().requestFocus();
            return false;
        }
    }

    private void initLabels() {
        hostLabel.setText(new StringResource(context, strings[14]).toString());
        portLabel.setText(new StringResource(context, strings[12]).toString());
        passwordLabel.setText(new StringResource(context, strings[8]).toString());
        confirmLabel.setText(new StringResource(context, strings[13]).toString());
        timeoutLabel.setText(new StringResource(context, strings[9]).toString());
        verboseCheckBox.setText(new StringResource(context, strings[10]).toString());
        debugCheckBox.setText(new StringResource(context, strings[11]).toString());
    }

    private void buildLayout() {
        setLayout(new MigLayout("", strings[2], strings[5]));
        add(hostLabel);
        add(hostComboBox, strings[3]);
        add(portLabel);
        add(portSpinner, strings[4]);
        add(passwordLabel);
        add(passwordField, strings[3]);
        add(confirmLabel);
        add(confirmField, strings[3]);
        // The verbose checkbox takes part in the layout only in debug-enabled panels; the timeout
        // row follows either way.
        if (allowDebug) {
            add(verboseCheckBox, strings[1]);
        }
        add(timeoutLabel);
        add(timeoutSpinner, strings[4]);
        add(debugCheckBox, strings[0]);
    }

    /**
     * A TreeSet sorts the entries and drops duplicates, so an address reported by several
     * interfaces appears once. One fixed entry from the table is always included. Any Throwable
     * along the way, such as a failing getInstance, yields a one-element fallback array instead.
     */
    public String[] getHostNames() {
        try {
            final NetworkInterfaceInfo[] interfaces = ManagerConfigurationSet.getInstance(context).getNetworkInterfaces();
            final Set                    hosts      = new TreeSet();
            hosts.add(strings[6]);
            for (int i = 0; i < interfaces.length; i++) {
                hosts.addAll(Arrays.asList(interfaces[i].getAddresses()));
            }
            // The raw Set needs a cast back to String[].
            return (String[])hosts.toArray(new String[hosts.size()]);
        } catch (Throwable ignored) {
        }
        return new String[] {strings[7]};
    }

        /**
         * XORs the character only when the input is exactly one character long; other lengths are
         * returned unchanged as a new array.
         */
        private static char[] toXorChars(String s) {
            final char[] result = s.toCharArray();
            if (result.length == 1) {
                result[0] ^= 113;
            }
            return result;
        }

        // Reverses the XOR obfuscation of a string literal
        private static String decodeString(char[] a) {
            // Changes the array in place, choosing the value to XOR from the index modulo 5, and
            // returns the interned string.
            for(int i = 0, l = (a = a).length; i < l; i++)
                a[i] ^= (i % 5 == 0) ? 40 :
                        (i % 5 == 1) ? 120 :
                                (i % 5 == 2) ? 61 - 2 :
                                        (i % 5 == 3) ? 8 + 10 :
                                                113;
            return new String(a).intern();
        }


    /**
     * Filled at class initialisation and indexed throughout for resource keys, messages and layout
     * constraints.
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
    };
}
