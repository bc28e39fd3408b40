/*
 * Builds one wizard step that edits a directory monitor's settings. The settings are a name, a
 * directory path chosen by text or by a directory-only file chooser, a timeout in seconds, an
 * optional quota in megabytes, and four event checkboxes. Both constructors run applyTexts,
 * layoutFields and setDefaults in that order; the editing constructor then overwrites the defaults
 * from an existing DirectoryMonitor. createMonitor checks the form with isCorrect and converts the
 * seconds and megabytes back into the milliseconds and bytes that DirectoryMonitor holds. Label
 * texts, layout constraints and messages all come from the texts table, and labels are resolved
 * through StringResource against the event context.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DirectoryMonitorPanel extends WizardStepPanel {

    /**
     * The spinner shows whole seconds but DirectoryMonitor stores milliseconds, so values are
     * multiplied or divided by this: 600 seconds becomes 600000 ms.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    private static final long BYTES_PER_MEGABYTE = (1024 * 1024);
    /**
     * The quota spinner counts megabytes, so a value of 50 becomes 50 * 1048576 = 52428800 bytes
     * in the DirectoryQuota.
     */
    private static final long QUOTA_UNIT = BYTES_PER_MEGABYTE;
    private static final long SPINNER_STEP = 100;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(30);
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(30);
    /**
     * Field initializers run in declaration order after the superclass constructor, so pathField
     * is already set when createBrowseAction reads it; declaring this button above pathField would
     * hand the action a null field.
     */
    private final JButton browseButton = new JButton(createBrowseAction());
    private final JLabel timeoutLabel = new JLabel();
    /**
     * Holds the timeout in seconds; setDefaults sets it to 600, and the editing constructor
     * replaces that with the monitor's value.
     */
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 3600L, 10L);
    private final JCheckBox quotaCheckBox = new JCheckBox();
    /**
     * Holds the quota in megabytes; createMonitor reads it only while quotaCheckBox is selected.
     */
    private final IntegerSpinner quotaSpinner = new IntegerSpinner(1L, BYTES_PER_MEGABYTE, 10L, SPINNER_STEP);
    private final JCheckBox addingCheckBox = new JCheckBox();
    private final JCheckBox changingCheckBox = new JCheckBox();
    private final JCheckBox deletingCheckBox = new JCheckBox();
    private final JCheckBox recursiveCheckBox = new JCheckBox();

    /**
     * Each entry is decoded once at class initialization and is looked up by its fixed index as a
     * resource key, a MigLayout constraint or a message, so inserting or reordering entries
     * changes which text each use gets.
     */
    private static final String[] texts = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")) };

    /**
     * Creates an empty form; applyTexts, layoutFields and setDefaults run once in this order,
     * before any caller can fill in values.
     */
    public DirectoryMonitorPanel(EventContext context) {
        super(context, new JPanel());
        int MASK = ControlFlags.counter;
        applyTexts();
        layoutFields();
        setDefaults();
        if (MASK != 0) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Fills the form from an existing monitor after the defaults are set. Integer division
     * truncates, so a 1500 ms timeout shows as 1 second and 1.5 MB of quota shows as 1.
     */
    public DirectoryMonitorPanel(EventContext context, DirectoryMonitor monitor) {
        this(context);
        nameField.setText(monitor.getName());
        pathField.setText(monitor.getPathname());
        timeoutSpinner.setLongValue(monitor.getTimeout() / MILLIS_PER_SECOND);
        DirectoryQuota quota = monitor.getQuota();
        // A null quota leaves the checkbox unselected, so a monitor rebuilt from this form also
        // has no quota.
        if (quota != null) {
            quotaCheckBox.setSelected(true);
            quotaSpinner.setLongValue(quota.getValue() / QUOTA_UNIT);
        }
        addingCheckBox.setSelected(monitor.getMonitorAdding());
        changingCheckBox.setSelected(monitor.getMonitorChanging());
        deletingCheckBox.setSelected(monitor.getMonitorDeleting());
        recursiveCheckBox.setSelected(monitor.getMonitorRecursively());
        // The name stays disabled while editing, so createMonitor returns a monitor with the same
        // name it was given.
        nameField.setEnabled(false);
    }

    /**
     * isCorrect runs again here and shows its notification on failure, and its result goes to
     * Assert.isValidState with texts[18]. Callers should therefore check isCorrect before calling
     * this method.
     */
    public DirectoryMonitor createMonitor() {
        Assert.isValidState(isCorrect(), texts[18]);
        return new DirectoryMonitor(
            nameField.getText(),
            pathField.getText(),
            timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
            addingCheckBox.isSelected(),
            changingCheckBox.isSelected(),
            deletingCheckBox.isSelected(),
            recursiveCheckBox.isSelected(),
            quotaCheckBox.isSelected()
                ? new DirectoryQuota(quotaSpinner.getLongValue() * QUOTA_UNIT)
                : null
        );
    }

    /**
     * The name is checked before the path, so when both are empty only the name error is reported.
     * On failure the message from the VerificationException is shown and focus moves to the
     * component it names.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, texts[19]);
            UIAssert.notEmpty(pathField, texts[20]);
            return true;
        } catch (VerificationException e) {
            Notification notification = new Notification(context, texts[21], e.getMessage());
            notification.show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private Action createBrowseAction() {
        return new BrowseFileAction2(
            new StringResource(context, texts[6]).toString(),
            '\0',
            createFileChooser(),
            pathField
        );
    }

    /**
     * The chooser only allows directories to be picked, because the monitor watches a directory.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, texts[7]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void applyTexts() {
        nameLabel.setText(new StringResource(context, texts[11]).toString());
        pathLabel.setText(new StringResource(context, texts[14]).toString());
        timeoutLabel.setText(new StringResource(context, texts[15]).toString());
        addingCheckBox.setText(new StringResource(context, texts[10]).toString());
        changingCheckBox.setText(new StringResource(context, texts[16]).toString());
        deletingCheckBox.setText(new StringResource(context, texts[9]).toString());
        recursiveCheckBox.setText(new StringResource(context, texts[8]).toString());
        quotaCheckBox.setText(new StringResource(context, texts[17]).toString());
        // The form header takes two resolved texts, texts[13] then texts[12].
        formPanel.setHeader(new StringResource(context, texts[13]).toString(), new StringResource(context, texts[12]).toString());
    }

    private void layoutFields() {
        new EnablingController(quotaCheckBox, quotaSpinner);
        // MigLayout takes layout, column and row constraints in that order. Components are then
        // added row by row, and the per-component constraints decide where each row ends.
        contentPanel.setLayout(new MigLayout("", texts[3], texts[5]));
        contentPanel.add(nameLabel);
        contentPanel.add(nameField, texts[4]);
        contentPanel.add(pathLabel);
        contentPanel.add(pathField, texts[1]);
        contentPanel.add(browseButton, texts[0]);
        contentPanel.add(timeoutLabel);
        contentPanel.add(timeoutSpinner, texts[0]);
        contentPanel.add(quotaCheckBox);
        contentPanel.add(quotaSpinner, texts[0]);
        contentPanel.add(addingCheckBox, texts[2]);
        contentPanel.add(changingCheckBox, texts[2]);
        contentPanel.add(deletingCheckBox, texts[2]);
        contentPanel.add(recursiveCheckBox, texts[2]);
    }

    /**
     * Only these four values are set; the quota and recursive checkboxes stay unselected, so a new
     * monitor watches additions, changes and deletions at the top level with no quota.
     */
    private void setDefaults() {
        timeoutSpinner.setIntValue(600);
        addingCheckBox.setSelected(true);
        changingCheckBox.setSelected(true);
        deletingCheckBox.setSelected(true);
    }

    /**
     * Mutates the passed array in place with the repeating key and returns an interned String.
     */
    private static String xorDecode(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= mask(index);
        }
        return new String(chars).intern();
    }

    // Repeating five-value key used to decode the string constants.
    private static int mask(int index) {
        switch (index % 5) {
            case 1:
                return 112;
            case 2:
                return 20;
            case 3:
                return 'z';
            case 4:
                return 49;
            default:
                return 119;
        }
    }

    /**
     * A one-character input is first XORed with 49, and xorDecode then applies the index-0 key of
     * 119, so that character ends up XORed with 70 in total.
     */
    private static char[] toXorChars(String value) {
        char[] bytes = value.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 49;
        }
        return bytes;
    }

}
