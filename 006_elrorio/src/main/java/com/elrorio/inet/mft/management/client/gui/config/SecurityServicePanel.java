/*
 * A form for a SecurityServiceConfiguration. It has an optional authentication timeout in seconds,
 * an optional group of maximum attempts together with a maximum authentication timeout in minutes,
 * and the IP access rules in an embedded IpAccessRulePanel. Each optional part has a checkbox
 * handed to an EnablingController with its spinners, and an unchecked part gives null values in
 * getConfiguration. The constructor needs a non-null configuration: the rule panel is built from
 * its rules, and the remaining values are loaded after layout. restoringTimeout is carried from
 * load to save unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.IpAccessRulePanel;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SecurityServicePanel extends ContextPanel {

    /**
     * Conversion factors used both ways: multiplied when saving and divided when loading.
     */
    private static final long millisPerMinute = 1000 * 60;
    private static final long millisPerSecond = 1000;

    private final JCheckBox authTimeoutCheckBox = new JCheckBox();
    private final IntegerSpinner authTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
    private final JLabel authTimeoutLabel = new JLabel();
    private final JCheckBox maxAttemptsCheckBox;
    private final IntegerSpinner maxAttemptsSpinner;
    private final JLabel maxAttemptsLabel;
    private final IntegerSpinner maxAuthTimeoutSpinner;
    private final JLabel maxAuthTimeoutLabel;
    private final IpAccessRulePanel rulesPanel;

    SecurityServicePanel(EventContext context, SecurityServiceConfiguration configuration) {
        super(context);
        // The controller is created for its effect on the components passed in and is not kept in
        // a field.
        new EnablingController(authTimeoutCheckBox, authTimeoutSpinner);
        maxAttemptsCheckBox = new JCheckBox();
        maxAttemptsSpinner = new IntegerSpinner(1L, 10L, 1L, 3L);
        maxAttemptsLabel = new JLabel();
        maxAuthTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        maxAuthTimeoutLabel = new JLabel();
        // One checkbox governs both spinners, and getConfiguration makes both values null together
        // when it is unchecked.
        new EnablingController(maxAttemptsCheckBox, maxAttemptsSpinner, maxAuthTimeoutSpinner);
        // A null configuration throws NullPointerException here, before anything else is loaded.
        rulesPanel = new IpAccessRulePanel(this.context, configuration.getRules());
        setLabelTexts();
        layoutComponents();
        // Loading runs last, so the configured values replace the spinners' initial values.
        setConfiguration(configuration);
    }

    /**
     * Checked values become milliseconds: auth timeout 5 gives 5000. Attempts 3 with max timeout 2
     * gives Integer 3 and Long 120000. Unchecked groups give null, and restoringTimeout is
     * returned exactly as it was loaded.
     */
    public SecurityServiceConfiguration getConfiguration() {
        return new SecurityServiceConfiguration(
                rulesPanel.getRules(),
                authTimeoutCheckBox.isSelected() ? new Long(authTimeoutSpinner.getLongValue() * millisPerSecond) : null,
                maxAttemptsCheckBox.isSelected() ? new Integer(maxAttemptsSpinner.getIntValue()) : null,
                maxAttemptsCheckBox.isSelected() ? new Long(maxAuthTimeoutSpinner.getLongValue() * millisPerMinute) : null,
                restoringTimeout
        );
    }

    public String toString() {
        return new StringResource(context, resourceKeys[10]).toString();
    }

    /** kept as loaded: this form does not edit it */
    private Long restoringTimeout;

    /**
     * A non-null value selects its checkbox. A missing value falls back to a spinner default (1
     * second, 3 attempts, 1 minute), so a spinner still shows a valid number when its checkbox is
     * turned on. The max authentication timeout is loaded whatever the attempts value is, yet its
     * checkbox depends only on getMaxAuthenticationAttempts.
     */
    private void setConfiguration(SecurityServiceConfiguration configuration) {
        restoringTimeout = configuration.getRestoringTimeout();
        authTimeoutCheckBox.setSelected(configuration.getAuthenticationTimeout() != null);
        // Truncating division: 2500 ms loads as 2 seconds and is saved back as 2000.
        authTimeoutSpinner.setLongValue(configuration.getAuthenticationTimeout() != null ? configuration.getAuthenticationTimeout() / millisPerSecond : 1);
        maxAttemptsCheckBox.setSelected(configuration.getMaxAuthenticationAttempts() != null);
        maxAttemptsSpinner.setIntValue(configuration.getMaxAuthenticationAttempts() != null ? configuration.getMaxAuthenticationAttempts() : 3);
        // 90000 ms loads as 1 minute, because the division truncates.
        maxAuthTimeoutSpinner.setLongValue(configuration.getMaxAuthenticationTimeout() != null ? configuration.getMaxAuthenticationTimeout() / millisPerMinute : 1);
    }

    private void setLabelTexts() {
        authTimeoutCheckBox.setText(new StringResource(context, resourceKeys[6]).toString());
        authTimeoutLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        maxAttemptsCheckBox.setText(new StringResource(context, resourceKeys[8]).toString());
        maxAttemptsLabel.setText(new StringResource(context, resourceKeys[5]).toString());
        maxAuthTimeoutLabel.setText(new StringResource(context, resourceKeys[7]).toString());
    }

    /**
     * BorderLayout with the placement strings resourceKeys[3] for the fields panel and [4] for the
     * rules panel.
     */
    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(createFieldsPanel(), resourceKeys[3]);
        add(rulesPanel, resourceKeys[4]);
    }

    /**
     * Two MigLayout rows, using column and row constraints [1] and [2]. Each row is a checkbox
     * followed by a sub-panel from UITools.createPanel holding its spinners and labels, with
     * constraint [0].
     */
    private Component createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout("", resourceKeys[1], resourceKeys[2]));
        panel.add(authTimeoutCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{authTimeoutSpinner, authTimeoutLabel}), resourceKeys[0]);
        panel.add(maxAttemptsCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{maxAttemptsSpinner, maxAttemptsLabel, maxAuthTimeoutSpinner, maxAuthTimeoutLabel}), resourceKeys[0]);
        return panel;
    }

    /**
     * Eleven entries, addressed by fixed index. The static block fills them during class
     * initialization, before any instance reads them.
     */
    private static final String[] resourceKeys;

    static {
        resourceKeys = (new String[]{
                null, null, null, null, null, null, null, null, null, null,
                null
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
    }

    /**
     * Gives a char array. Only a one-character input gets an extra XOR with 0x4a.
     */
    private static char[] toCharArrayKeyed(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x4a;
        }
        return ac;
    }

    // Decodes a masked string by XOR with a repeating five-value key.
    private static String unmaskString(char ac[]) {
        // Works on the caller's array in place, since ac1 aliases ac. Index 8 uses key position 8
        // % 5 = 3, which is 77. Interning makes equal results share one instance.
        int i = ac.length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 74;
                    break;
            }
            ac1[j] ^= (char) key;
        }

        return (new String(ac)).intern();
    }
}
