/*
 * A Swing panel for editing a SecurityServiceConfiguration. It offers an optional authentication
 * timeout in seconds, an optional maximum attempt count with a timeout in minutes, and IP access
 * rules handled by an IpAccessRulesPanel. Each optional value is tied to a checkbox, and
 * getConfiguration returns null for that value when its box is clear. The constructor wires the
 * enabling controllers, builds the rules panel from the configuration's rules, sets labels and
 * layout, and then loads the remaining values.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.IpAccessRulesPanel;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SecurityConfigPanel extends ContextPanel {

    /**
     * Converts between the max-authentication-timeout spinner's minutes and milliseconds; for
     * example, 2 gives 120000 ms.
     */
    private final static long MS_PER_MINUTE = 60000L;
    /**
     * Converts between the authentication timeout spinner's seconds and milliseconds.
     */
    private final static long MS_PER_SECOND = 1000L;
    
    private final JCheckBox authTimeoutBox   = new JCheckBox();
    private final IntegerSpinner authTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
    private final JLabel authTimeoutLabel = new JLabel();
    private final JCheckBox maxAttemptsBox;
    private final IntegerSpinner maxAttemptsSpinner;
    private final JLabel maxAttemptsLabel;
    private final IntegerSpinner maxAuthTimeoutSpinner;
    private final JLabel maxAuthTimeoutLabel;

    private final IpAccessRulesPanel rulesPanel;

    SecurityConfigPanel(final EventContext context, final SecurityServiceConfiguration configuration) {
        super(context);
        // Both widgets here are initialised inline, so they already exist; the max-attempt widgets
        // are created in the body before their controller.
        new EnablingController(authTimeoutBox, authTimeoutSpinner);
        maxAttemptsBox = new JCheckBox();
        maxAttemptsSpinner = new IntegerSpinner(1L, 10L, 1L, 3L);
        maxAttemptsLabel = new JLabel();
        maxAuthTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        maxAuthTimeoutLabel = new JLabel();
        // One checkbox governs two spinners, and getConfiguration likewise uses maxAttemptsBox to
        // decide both the attempt count and its timeout.
        new EnablingController(maxAttemptsBox, maxAttemptsSpinner, maxAuthTimeoutSpinner);
        // Uses the context stored by super(context).
        rulesPanel = new IpAccessRulesPanel(this.context, configuration.getRules());
        initLabels();
        buildLayout();
        setConfiguration(configuration);
    }

    public SecurityServiceConfiguration getConfiguration() {
        // Example: auth spinner 5 gives 5000 ms, attempts 3 stay 3, and a timeout spinner of 2
        // gives 120000 ms. An unchecked box yields null for its values, and the final argument is
        // always null.
        return new SecurityServiceConfiguration(rulesPanel.getRules(),
                (authTimeoutBox.isSelected() ? new Long(authTimeoutSpinner.getLongValue() * MS_PER_SECOND) : null),
                (maxAttemptsBox.isSelected() ? new Integer(maxAttemptsSpinner.getIntValue()) : null),
                (maxAttemptsBox.isSelected() ? new Long(maxAuthTimeoutSpinner.getLongValue() * MS_PER_MINUTE) : null),
                null);
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void setConfiguration(final SecurityServiceConfiguration configuration) {
        // A null value clears the checkbox and resets the spinner to the same defaults the
        // constructor used, 1 and 3. Division truncates, so 30500 ms loads as 30 seconds.
        authTimeoutBox.setSelected(configuration.getAuthenticationTimeout() != null);
        authTimeoutSpinner.setLongValue(configuration.getAuthenticationTimeout() != null ? (configuration.getAuthenticationTimeout().longValue() / MS_PER_SECOND) : 1);
        maxAttemptsBox.setSelected(configuration.getMaxAuthenticationAttempts() != null);
        maxAttemptsSpinner.setIntValue(configuration.getMaxAuthenticationAttempts() != null ? configuration.getMaxAuthenticationAttempts().intValue() : 3);
        // Loaded even when the attempt count is null; in that case the box stays clear and
        // getConfiguration drops this value as null.
        maxAuthTimeoutSpinner.setLongValue(configuration.getMaxAuthenticationTimeout() != null ? configuration.getMaxAuthenticationTimeout().longValue() / MS_PER_MINUTE : 1);
    }

    private void initLabels() {
        authTimeoutBox.setText(new StringResource(context, strings[3]).toString());
        authTimeoutLabel.setText(new StringResource(context, strings[2]).toString());
        maxAttemptsBox.setText(new StringResource(context, strings[5]).toString());
        maxAttemptsLabel.setText(new StringResource(context, strings[4]).toString());
        maxAuthTimeoutLabel.setText(new StringResource(context, strings[1]).toString());
    }

    private void buildLayout() {
        // Puts the options panel and the rules panel into a BorderLayout, with constraint strings
        // taken from the table.
        setLayout(new BorderLayout());
        add(buildPanel(), strings[10]);
        add(rulesPanel, strings[9]);
    }

    /**
     * Builds two rows, each a checkbox followed by a sub-panel of spinners and labels. Both
     * sub-panels use the same cell constraint.
     */
    private Component buildPanel() {
        final JPanel result = new JPanel(new MigLayout("", strings[7], strings[8]));
        result.add(authTimeoutBox);
        result.add(UITools.createPanel(new JComponent[]{ authTimeoutSpinner, authTimeoutLabel }), strings[6]);
        result.add(maxAttemptsBox);
        result.add(UITools.createPanel(new JComponent[]{ maxAttemptsSpinner, maxAttemptsLabel, maxAuthTimeoutSpinner, maxAuthTimeoutLabel }), strings[6]);
        return result;
    }

            /**
             * XORs the character only when the input has exactly one character; otherwise it
             * returns the characters unchanged.
             */
            private static char[] toXorChars(String s) {
                final char[] result = s.toCharArray();
                if (result.length == 1) {
                    result[0] ^= 39;
                }
                return result;
            }

            // Reverses the XOR obfuscation of a string literal
            private static String decodeString(char[] a) {
                // Changes the array in place, choosing the value to XOR from the index modulo 5,
                // and returns the interned string.
                for (int i = 0, l = (a = a).length; i < l; i++)
                    a[i] ^= (i % 5 == 0) ? 74 + 28 - 34 :
                            (i % 5 == 1) ? 105 :
                                    (i % 5 == 2) ? 89 :
                                            (i % 5 == 3) ?   5 * 4 + 4 :
                                                            39;
                return new String(a).intern();
            }

        /**
         * Filled at class initialisation; labels and layout constraints are read from it by index.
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
    };
}
