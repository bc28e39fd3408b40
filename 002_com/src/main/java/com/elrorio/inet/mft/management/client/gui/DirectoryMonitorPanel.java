/*
 * Edits the settings of a directory monitor inside a wizard step: its name, the watched directory,
 * a timeout, an optional size quota, which file events to report, and whether to watch
 * subdirectories. The base constructor sets up label texts, then the layout, then default values.
 * The second constructor runs that first and then copies an existing monitor into the fields.
 * createMonitor turns the form back into a DirectoryMonitor, converting seconds to milliseconds
 * and megabytes to bytes, and checks isCorrect first.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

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
     * The timeout spinner works in seconds while DirectoryMonitor keeps milliseconds, so 600 in
     * the spinner becomes 600000 and back.
     */
    private static final long MILLIS_PER_SECOND = 1000;
    private static final long BYTES_PER_MB = 1024 * 1024;
    /**
     * The quota spinner counts units of 1024 * 1024 bytes, so a spinner value of 10 becomes a
     * quota of 10485760 bytes.
     */
    private static final long QUOTA_BYTES_UNIT = BYTES_PER_MB;
    private static final long QUOTA_STEP = 100;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(30);
    private final JLabel pathnameLabel = new MarkedLabel();
    private final JTextField pathnameField = new JTextField(30);
    /**
     * This initializer calls createBrowseAction, which reads context and pathnameField. It works
     * only because context is set by the super constructor and pathnameField is declared, and so
     * initialized, above this field.
     */
    private final JButton browseButton = new JButton(createBrowseAction());
    private final JLabel timeoutLabel = new JLabel();
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 3600L, 10L);
    private final JCheckBox quotaCheckBox = new JCheckBox();
    private final IntegerSpinner quotaSpinner = new IntegerSpinner(1L, 1024L * 1024L, 10L, QUOTA_STEP);
    private final JCheckBox addingCheckBox = new JCheckBox();
    private final JCheckBox changingCheckBox = new JCheckBox();
    private final JCheckBox deletingCheckBox = new JCheckBox();
    private final JCheckBox recursiveCheckBox = new JCheckBox();

    /**
     * Built once when the class loads. The same table supplies assertion and validation messages,
     * StringResource keys and MigLayout constraints, so each index must keep its meaning.
     */
    private static final String[] strings = {
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey("")),
            decodeStrings(toCharArrayKey(""))
    };

    public DirectoryMonitorPanel(EventContext context) {
        super(context, new JPanel());

        // setDefaults runs last so that the second constructor, which calls this one, can
        // overwrite the defaults with the stored monitor's values.
        initTexts();
        layoutComponents();
        setDefaults();
    }

    public DirectoryMonitorPanel(EventContext context, DirectoryMonitor monitor) {
        this(context);
        nameField.setText(monitor.getName());
        pathnameField.setText(monitor.getPathname());
        // Integer division drops the remainder, so a stored timeout of 1500 ms is shown as 1
        // second and is saved back as 1000 ms.
        timeoutSpinner.setLongValue(monitor.getTimeout() / MILLIS_PER_SECOND);
        DirectoryQuota quota = monitor.getQuota();
        if (quota != null) {
            quotaCheckBox.setSelected(true);
            // Bytes are also truncated to whole units. With no quota the checkbox stays clear and
            // the spinner keeps its starting value.
            quotaSpinner.setLongValue(quota.getValue() / QUOTA_BYTES_UNIT);
        }
        addingCheckBox.setSelected(monitor.getMonitorAdding());
        changingCheckBox.setSelected(monitor.getMonitorChanging());
        deletingCheckBox.setSelected(monitor.getMonitorDeleting());
        recursiveCheckBox.setSelected(monitor.getMonitorRecursively());
        // Once the form holds an existing monitor, its name can no longer be edited.
        nameField.setEnabled(false);
    }

    public DirectoryMonitor createMonitor() {
        // isCorrect also has side effects: on an invalid form the user gets the notification and
        // the focus moves before the state assertion receives false.
        Assert.isValidState(isCorrect(), strings[0]);
        return new DirectoryMonitor(
            nameField.getText(),
            pathnameField.getText(),
            timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
            addingCheckBox.isSelected(),
            changingCheckBox.isSelected(),
            deletingCheckBox.isSelected(),
            recursiveCheckBox.isSelected(),
            quotaCheckBox.isSelected() ? new DirectoryQuota(quotaSpinner.getLongValue() * QUOTA_BYTES_UNIT) : null
        );
    }

    /**
     * Checks the name first, then the path. The first empty field stops the checks, and its
     * message is shown in a Notification titled from strings[2]. Focus then moves to the component
     * carried by the exception. Timeout and quota are not checked here because the spinners bound
     * their values.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, strings[3]);
            UIAssert.notEmpty(pathnameField, strings[1]);
        } catch (VerificationException e) {
            new Notification(context, strings[2], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    private Action createBrowseAction() {
        // Runs from a field initializer, so only fields declared before browseButton are usable
        // here. One chooser is created per panel and reused by the action.
        return new BrowseFileAction2(
            new StringResource(context, strings[21]).toString(),
            '\0', createFileChooser(), pathnameField
        );
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[4]).toString());
        // Only directories can be picked, which matches the path of a directory to monitor.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void initTexts() {
        nameLabel.setText(new StringResource(context, strings[9]).toString());
        pathnameLabel.setText(new StringResource(context, strings[14]).toString());
        timeoutLabel.setText(new StringResource(context, strings[10]).toString());
        addingCheckBox.setText(new StringResource(context, strings[5]).toString());
        changingCheckBox.setText(new StringResource(context, strings[7]).toString());
        deletingCheckBox.setText(new StringResource(context, strings[13]).toString());
        recursiveCheckBox.setText(new StringResource(context, strings[12]).toString());
        quotaCheckBox.setText(new StringResource(context, strings[11]).toString());
        header.setTexts(
                new StringResource(context, strings[8]).toString(),
                new StringResource(context, strings[6]).toString()
        );
    }

    private void layoutComponents() {
        new EnablingController(quotaCheckBox, quotaSpinner);
        // The layout constraints are empty, and the column and row constraints come from the
        // string table. Components are added in reading order, and each constraint string decides
        // where a component wraps or spans.
        body.setLayout(new MigLayout("", strings[17], strings[18]));
        body.add(nameLabel);
        body.add(nameField, strings[16]);
        body.add(pathnameLabel);
        body.add(pathnameField, strings[20]);
        body.add(browseButton, strings[19]);
        body.add(timeoutLabel);
        body.add(timeoutSpinner, strings[19]);
        body.add(quotaCheckBox);
        body.add(quotaSpinner, strings[19]);
        body.add(addingCheckBox, strings[15]);
        body.add(changingCheckBox, strings[15]);
        body.add(deletingCheckBox, strings[15]);
        body.add(recursiveCheckBox, strings[15]);
    }

    private void setDefaults() {
        // The default timeout is 600 seconds, or ten minutes. The adding, changing and deleting
        // events start on, while recursion and the quota start off.
        timeoutSpinner.setIntValue(10 * 60);
        addingCheckBox.setSelected(true);
        changingCheckBox.setSelected(true);
        deletingCheckBox.setSelected(true);
    }

    // Prepares a scrambled string constant for decoding.
    private static char[] toCharArrayKey(String s) {
        char[] chars = s.toCharArray();
        // A one-character string gets an extra XOR with 0x37 before the positional decoding.
        // Longer or empty strings pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Reverses the XOR scrambling of a string constant with a five-value key.
    private static String decodeStrings(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index mod 5, so the keys
        // repeat every five characters; index 7, for example, uses the case 2 key. Because XOR
        // undoes itself, this reverses the scrambling. The result is interned, so equal constants
        // share one instance.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
