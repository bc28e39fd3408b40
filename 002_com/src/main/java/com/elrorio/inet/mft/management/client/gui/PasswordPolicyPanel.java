/*
 * Edits a password policy. It has four optional numeric limits (minimum length, maximum age,
 * expiry notice days and history length), each a checkbox tied to a spinner, plus five boolean
 * requirements. applyDescriptor copies a PasswordServiceDescriptor into the controls, and
 * buildDescriptor builds a new descriptor from them. A limit whose checkbox is cleared is not set
 * on the built descriptor. Maximum age is shown in days but stored in milliseconds, and the two
 * methods convert between them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.resources.StringResource;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

class PasswordPolicyPanel extends ContextPanel {

    /**
     * The minimum-length controls are created by their field initializers, which run before this
     * body; the other controls are created here. Labels, layout and applyDescriptor come after all
     * of them, because each of those steps touches every control.
     */
    public PasswordPolicyPanel(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        int counter = GuiState.counter;
        new EnablingController(minLengthCheckBox, minLengthSpinner);
        maxAgeCheckBox = new JCheckBox();
        maxAgeSpinner = new IntegerSpinner(1L, 100L, 1L, 90L);
        maxAgeLabel = new JLabel();
        new EnablingController(maxAgeCheckBox, maxAgeSpinner);
        notifyCheckBox = new JCheckBox();
        notifySpinner = new IntegerSpinner(1L, 100L, 1L, 10L);
        notifyLabel = new JLabel();
        new EnablingController(notifyCheckBox, notifySpinner);
        historyCheckBox = new JCheckBox();
        historySpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        historyLabel = new JLabel();
        new EnablingController(historyCheckBox, historySpinner);
        spacerLabel = new JLabel();
        uppercaseCheckBox = new JCheckBox();
        lowercaseCheckBox = new JCheckBox();
        numericCheckBox = new JCheckBox();
        nonAlphaCheckBox = new JCheckBox();
        deniedCheckBox = new JCheckBox();
        initLabels();
        initLayout();
        applyDescriptor(descriptor);
        if (counter != 0) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Produces a new descriptor on each call. Each numeric limit is set only when its checkbox is
     * ticked, while the five requirement flags are always written.
     */
    public ServiceDescriptor buildDescriptor() {
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
        if (minLengthCheckBox.isSelected()) {
            descriptor.setMinPasswordLength(new Integer(minLengthSpinner.getIntValue()));
        }
        if (maxAgeCheckBox.isSelected()) {
            // The spinner value is multiplied by a long, so the product is computed in long. For
            // example, 90 days gives 90 × 86,400,000 = 7,776,000,000 ms, which would not fit in an
            // int.
            descriptor.setMaxPasswordAge(new Long(maxAgeSpinner.getLongValue() * millisPerDay));
        }
        if (notifyCheckBox.isSelected()) {
            descriptor.setPasswordExpirationNotificationDays(new Integer(notifySpinner.getIntValue()));
        }
        if (historyCheckBox.isSelected()) {
            descriptor.setEqualPasswordsHistoryLength(new Integer(historySpinner.getIntValue()));
        }
        descriptor.setUppercaseRequired(uppercaseCheckBox.isSelected());
        descriptor.setLowercaseRequired(lowercaseCheckBox.isSelected());
        descriptor.setNumericRequired(numericCheckBox.isSelected());
        descriptor.setNonAlphaNumericRequired(nonAlphaCheckBox.isSelected());
        descriptor.setNonCompliantPasswordLoginDenied(deniedCheckBox.isSelected());
        return descriptor;
    }

    /**
     * The cast throws ClassCastException for any descriptor that is not a
     * PasswordServiceDescriptor. For each limit, a null value clears the checkbox and resets the
     * spinner to its default, so re-ticking starts from 8, 90, 10 or 3.
     */
    public void applyDescriptor(ServiceDescriptor descriptor) {
        int counter = GuiState.counter;
        PasswordServiceDescriptor passwordDescriptor = (PasswordServiceDescriptor) descriptor;

        minLengthCheckBox.setSelected(passwordDescriptor.getMinPasswordLength() != null);
        minLengthSpinner.setIntValue(passwordDescriptor.getMinPasswordLength() != null ? passwordDescriptor.getMinPasswordLength().intValue() : minLengthDefault);

        maxAgeCheckBox.setSelected(passwordDescriptor.getMaxPasswordAge() != null);
        // Integer division drops part of a day. For example, 129,600,000 ms (36 hours) /
        // 86,400,000 = 1, so the spinner shows 1 day, and buildDescriptor would then write back
        // 86,400,000.
        maxAgeSpinner.setLongValue(passwordDescriptor.getMaxPasswordAge() != null ? passwordDescriptor.getMaxPasswordAge().longValue() / millisPerDay : maxAgeDefaultDays);

        notifyCheckBox.setSelected(passwordDescriptor.getPasswordExpirationNotificationDays() != null);
        notifySpinner.setIntValue(passwordDescriptor.getPasswordExpirationNotificationDays() != null ? passwordDescriptor.getPasswordExpirationNotificationDays().intValue() : notifyDaysDefault);

        historyCheckBox.setSelected(passwordDescriptor.getEqualPasswordsHistoryLength() != null);
        historySpinner.setIntValue(passwordDescriptor.getEqualPasswordsHistoryLength() != null ? passwordDescriptor.getEqualPasswordsHistoryLength().intValue() : historyDefault);

        uppercaseCheckBox.setSelected(passwordDescriptor.isUppercaseRequired());
        lowercaseCheckBox.setSelected(passwordDescriptor.isLowercaseRequired());
        numericCheckBox.setSelected(passwordDescriptor.isNumericRequired());
        nonAlphaCheckBox.setSelected(passwordDescriptor.isNonAlphaNumericRequired());
        deniedCheckBox.setSelected(passwordDescriptor.isNonCompliantPasswordLoginDenied());
        if (Event.flag) {
            counter++;
            GuiState.counter = counter;
        }
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }
    // ----------------------------------------------------------------------------------------------------

    private void initLabels() {
        // The keys are not in array order; each control's text comes from the strings index given
        // on its line.
        minLengthCheckBox.setText(new StringResource(context, strings[10]).toString());
        minLengthLabel.setText(new StringResource(context, strings[18]).toString());
        maxAgeCheckBox.setText(new StringResource(context, strings[15]).toString());
        maxAgeLabel.setText(new StringResource(context, strings[7]).toString());
        notifyCheckBox.setText(new StringResource(context, strings[9]).toString());
        notifyLabel.setText(new StringResource(context, strings[12]).toString());
        historyCheckBox.setText(new StringResource(context, strings[16]).toString());
        historyLabel.setText(new StringResource(context, strings[13]).toString());
        spacerLabel.setText(new StringResource(context, strings[11]).toString());
        uppercaseCheckBox.setText(new StringResource(context, strings[17]).toString());
        lowercaseCheckBox.setText(new StringResource(context, strings[8]).toString());
        numericCheckBox.setText(new StringResource(context, strings[20]).toString());
        nonAlphaCheckBox.setText(new StringResource(context, strings[19]).toString());
        deniedCheckBox.setText(new StringResource(context, strings[14]).toString());
    }

    private void initLayout() {
        // Each limit checkbox is followed by a small panel holding its spinner and unit label, and
        // every such panel is added with constraint strings[1]. The requirement checkboxes come
        // after the spacer labels, and the last two use their own constraints, strings[3] and
        // strings[2].
        setLayout(new MigLayout("", strings[5], strings[6]));
        add(minLengthCheckBox);
        add(UITools.createPanel(new JComponent[]{minLengthSpinner, minLengthLabel}), strings[1]);
        add(maxAgeCheckBox);
        add(UITools.createPanel(new JComponent[]{maxAgeSpinner, maxAgeLabel}), strings[1]);
        add(notifyCheckBox);
        add(UITools.createPanel(new JComponent[]{notifySpinner, notifyLabel}), strings[1]);
        add(historyCheckBox);
        add(UITools.createPanel(new JComponent[]{historySpinner, historyLabel}), strings[1]);
        // An empty label and spacerLabel sit between the numeric limits and the requirement
        // checkboxes.
        add(new JLabel(), strings[1]);
        add(spacerLabel, strings[1]);
        add(uppercaseCheckBox, strings[4]);
        add(lowercaseCheckBox, strings[4]);
        add(numericCheckBox, strings[4]);
        add(nonAlphaCheckBox, strings[3]);
        add(deniedCheckBox, strings[2]);
    }
    // ----------------------------------------------------------------------------------------------------

    private final JCheckBox minLengthCheckBox = new JCheckBox();
    private final IntegerSpinner minLengthSpinner = new IntegerSpinner(1L, 100L, 1L, 8L);
    private final JLabel minLengthLabel = new JLabel();

    private final JCheckBox maxAgeCheckBox;
    private final IntegerSpinner maxAgeSpinner;
    private final JLabel maxAgeLabel;

    private final JCheckBox notifyCheckBox;
    private final IntegerSpinner notifySpinner;
    private final JLabel notifyLabel;

    private final JCheckBox historyCheckBox;
    private final IntegerSpinner historySpinner;
    private final JLabel historyLabel;

    private final JLabel spacerLabel;
    private final JCheckBox uppercaseCheckBox;
    private final JCheckBox lowercaseCheckBox;
    private final JCheckBox numericCheckBox;
    private final JCheckBox nonAlphaCheckBox;
    private final JCheckBox deniedCheckBox;

    private static final String[] strings = new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

    /**
     * 1000 × 60 × 60 × 24 is computed as an int, 86,400,000, which fits below Integer.MAX_VALUE
     * before being widened to long.
     */
    private final static long millisPerDay = 1000 * 60 * 60 * 24;
    /**
     * These four defaults fill the spinners when the descriptor leaves a limit unset.
     */
    private final static int historyDefault = 3;
    private final static int notifyDaysDefault = 10;
    private final static int maxAgeDefaultDays = 90;
    private static final int minLengthDefault = 8;

    /**
     * Only a one-character input gets its char XORed with 0x34. Empty or longer inputs are
     * unchanged.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    /**
     * XORs each char in place with a value picked by index modulo 5. For example, index 4 gives 4
     * % 5 = 4 and is XORed with 52. The result is interned.
     */
    private static String decodeString(char[] xorChars) {
        char[] decoded = xorChars;
        int i = 0;
        for (int len = decoded.length; i < len; i++) {
            decoded[i] = (char) (decoded[i] ^ (
                    i % 5 == 0 ? 49
                            : i % 5 == 1 ? 64
                            : i % 5 == 2 ? 123
                            : i % 5 == 3 ? 19
                            : 52));
        }
        return new String(decoded).intern();
    }

}
