/*
 * Edits a password policy: four optional numeric limits, each a checkbox paired with a spinner,
 * and five checkboxes for character and login rules. loadDescriptor copies a
 * PasswordServiceDescriptor into the controls, showing a default for any limit that is null.
 * buildDescriptor creates a new descriptor from the controls and leaves unchecked limits unset.
 * Maximum age is held in milliseconds in the descriptor and shown in days, and the static decoded
 * array supplies resource keys and MigLayout constraints.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UITools;

import com.elrorio.util.gui.tools.EnablingController;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.resources.StringResource;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

class PasswordPolicyPanel extends ContextPanel {
    /**
     * Defaults shown in a spinner when its limit is unset; they reach a built descriptor only if
     * the matching checkbox is ticked.
     */
    private static final int defaultMinPasswordLength = 8;
    private static final int defaultMaxPasswordAgeDays = 90;
    private static final int defaultNotifyDays = 10;
    private static final int defaultHistoryLength = 3;
    /**
     * 86,400,000 ms held as a long, so products stay in long arithmetic: 90 days gives
     * 7,776,000,000 ms, beyond the int range.
     */
    private static final long millisPerDay = 24L * 60 * 60 * 1000;
    private final JCheckBox minLengthCheckBox = new JCheckBox();
    private final IntegerSpinner minLengthSpinner =
            new IntegerSpinner(1L, 100L, 1L, (long)defaultMinPasswordLength);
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
    private final JCheckBox uppercaseBox;
    private final JCheckBox lowercaseBox;
    private final JCheckBox numericBox;
    private final JCheckBox symbolBox;
    private final JCheckBox loginDeniedBox;
    
    public PasswordPolicyPanel(EventContext context, ServiceDescriptor serviceDescriptor) {
        super(context);
        // shared toggle state read on entry; decides whether Event's flag is flipped at the end
        boolean flag = Event.flag;
        // Each checkbox is tied to its spinner by an EnablingController that is not kept in a
        // field.
        new EnablingController(minLengthCheckBox, minLengthSpinner);
        maxAgeCheckBox = new JCheckBox();
        maxAgeSpinner = new IntegerSpinner(1L, 100L, 1L, (long)defaultMaxPasswordAgeDays);
        maxAgeLabel = new JLabel();
        new EnablingController(maxAgeCheckBox, maxAgeSpinner);
        notifyCheckBox = new JCheckBox();
        notifySpinner = new IntegerSpinner(1L, 100L, 1L, (long)defaultNotifyDays);
        notifyLabel = new JLabel();
        new EnablingController(notifyCheckBox, notifySpinner);
        historyCheckBox = new JCheckBox();
        historySpinner = new IntegerSpinner(1L, 100L, 1L, (long)defaultHistoryLength);
        historyLabel = new JLabel();
        new EnablingController(historyCheckBox, historySpinner);
        spacerLabel = new JLabel();
        uppercaseBox = new JCheckBox();
        lowercaseBox = new JCheckBox();
        numericBox = new JCheckBox();
        symbolBox = new JCheckBox();
        loginDeniedBox = new JCheckBox();
        applyLabelTexts();
        layoutComponents();
        // The descriptor must be a PasswordServiceDescriptor, because loadDescriptor casts it; a
        // null argument fails on the first getter.
        loadDescriptor(serviceDescriptor);
        if (flag) {
            Event.flag = !Event.flag;
        }
    }
    
    public ServiceDescriptor buildDescriptor() {
        final PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
        // For an unticked limit the setter is not called, so the new descriptor keeps its own
        // value and the spinner's value is dropped.
        if (minLengthCheckBox.isSelected()) {
            descriptor.setMinPasswordLength(new Integer(minLengthSpinner.getIntValue()));
        }
        if (maxAgeCheckBox.isSelected()) {
            // Days become milliseconds: 30 days is 30 * 86,400,000 = 2,592,000,000 ms.
            descriptor.setMaxPasswordAge(new Long(maxAgeSpinner.getLongValue() * millisPerDay));
        }
        if (notifyCheckBox.isSelected()) {
            descriptor.setPasswordExpirationNotificationDays(new Integer(notifySpinner.getIntValue()));
        }
        if (historyCheckBox.isSelected()) {
            descriptor.setEqualPasswordsHistoryLength(new Integer(historySpinner.getIntValue()));
        }
        // The five rule flags are always written, whether ticked or not.
        descriptor.setUppercaseRequired(uppercaseBox.isSelected());
        descriptor.setLowercaseRequired(lowercaseBox.isSelected());
        descriptor.setNumericRequired(numericBox.isSelected());
        descriptor.setNonAlphaNumericRequired(symbolBox.isSelected());
        descriptor.setNonCompliantPasswordLoginDenied(loginDeniedBox.isSelected());
        return descriptor;
    }
    
    public void loadDescriptor(ServiceDescriptor serviceDescriptor) {
        boolean flag = Event.flag;
        // Any other ServiceDescriptor subtype throws ClassCastException here.
        final PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor)serviceDescriptor;
        minLengthCheckBox.setSelected(descriptor.getMinPasswordLength() != null);
        minLengthSpinner.setIntValue(
                descriptor.getMinPasswordLength() != null
                ? descriptor.getMinPasswordLength().intValue()
                : defaultMinPasswordLength
                );
        maxAgeCheckBox.setSelected(descriptor.getMaxPasswordAge() != null);
        // Integer division drops partial days: 100,000,000 ms becomes 1 day.
        maxAgeSpinner.setLongValue(
                descriptor.getMaxPasswordAge() != null
                ? descriptor.getMaxPasswordAge().longValue() / millisPerDay
                : (long)defaultMaxPasswordAgeDays
                );
        notifyCheckBox.setSelected(descriptor.getPasswordExpirationNotificationDays() != null);
        notifySpinner.setIntValue(descriptor.getPasswordExpirationNotificationDays() != null
                ? descriptor.getPasswordExpirationNotificationDays().intValue() : defaultNotifyDays);
        historyCheckBox.setSelected(descriptor.getEqualPasswordsHistoryLength() != null);
        historySpinner.setIntValue(descriptor.getEqualPasswordsHistoryLength() != null
                ? descriptor.getEqualPasswordsHistoryLength().intValue() : defaultHistoryLength);
        uppercaseBox.setSelected(descriptor.isUppercaseRequired());
        lowercaseBox.setSelected(descriptor.isLowercaseRequired());
        numericBox.setSelected(descriptor.isNumericRequired());
        symbolBox.setSelected(descriptor.isNonAlphaNumericRequired());
        loginDeniedBox.setSelected(descriptor.isNonCompliantPasswordLoginDenied());
        // If the flag is still true here, it becomes the opposite of its entry value, so a flag
        // that is true on entry and still true here ends false.
        if (Event.flag) {
            Event.flag = !flag;
        }
    }
    
    public String toString() {
        // The resource is looked up on every call rather than cached.
        return new StringResource(context, decoded[20]).toString();
    }
    
    private void applyLabelTexts() {
        minLengthCheckBox.setText(new StringResource(context, decoded[14]).toString());
        minLengthLabel.setText(new StringResource(context, decoded[16]).toString());
        maxAgeCheckBox.setText(new StringResource(context, decoded[13]).toString());
        maxAgeLabel.setText(new StringResource(context, decoded[15]).toString());
        notifyCheckBox.setText(new StringResource(context, decoded[19]).toString());
        notifyLabel.setText(new StringResource(context, decoded[11]).toString());
        historyCheckBox.setText(new StringResource(context, decoded[18]).toString());
        historyLabel.setText(new StringResource(context, decoded[12]).toString());
        spacerLabel.setText(new StringResource(context, decoded[7]).toString());
        uppercaseBox.setText(new StringResource(context, decoded[9]).toString());
        lowercaseBox.setText(new StringResource(context, decoded[10]).toString());
        numericBox.setText(new StringResource(context, decoded[8]).toString());
        symbolBox.setText(new StringResource(context, decoded[17]).toString());
        loginDeniedBox.setText(new StringResource(context, decoded[6]).toString());
    }
    
    private void layoutComponents() {
        // Each limit row adds its checkbox and then a panel holding the spinner and its unit
        // label, placed with decoded[1]; the rule checkboxes use decoded[0], decoded[5] and
        // decoded[2].
        setLayout(new MigLayout("", decoded[4], decoded[3]));
        add(minLengthCheckBox);
        add(UITools.createPanel(new JComponent[] {minLengthSpinner, minLengthLabel}), decoded[1]);
        add(maxAgeCheckBox);
        add(UITools.createPanel(new JComponent[] {maxAgeSpinner, maxAgeLabel}), decoded[1]);
        add(notifyCheckBox);
        add(UITools.createPanel(new JComponent[] {notifySpinner, notifyLabel}), decoded[1]);
        add(historyCheckBox);
        add(UITools.createPanel(new JComponent[] {historySpinner, historyLabel}), decoded[1]);
        // An empty label and the spacer label also take decoded[1] and sit ahead of the rule
        // checkboxes.
        add(new JLabel(), decoded[1]);
        add(spacerLabel, decoded[1]);
        add(uppercaseBox, decoded[0]);
        add(lowercaseBox, decoded[0]);
        add(numericBox, decoded[0]);
        add(symbolBox, decoded[5]);
        add(loginDeniedBox, decoded[2]);
    }
    
    /**
     * Twenty-one strings built at class load and used as StringResource keys and as MigLayout
     * constraints. Each is picked by its index, so reordering the entries changes which text or
     * constraint each control gets.
     */
    private static final String[] decoded = {decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars("")),
            decrypt(toKeyChars(""))};
    
    /**
     * A one-char input is XORed with 36 here and with 18 at position 0 in decrypt, a net 36 ^ 18 =
     * 54.
     */
    private static char[] toKeyChars(String key) {
        final char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 36;
        }
        return chars;
    }
    
    // XORs each char with a five-step repeating key
    private static String decrypt(char[] chars) {
        // The key cycles on p % 5 through 18, 14, 32, 98, 36, so position 3 uses 98. The result is
        // interned.
        for (int p = 0, n = chars.length; n > p; p++) {
            chars[p] ^= p % 5 == 0 ? 18 : (p % 5 == 1 ? 14 : (p % 5
                    == 2 ? 32 : (p % 5 == 3 ? 98 : 36)));
        }
        return new String(chars).intern();
    }
}
