/*
 * A wizard step that lets the user choose a key file to create, with a password, and a key file to
 * import. Each choice sits behind a checkbox that an EnablingController links to its field and
 * browse button. The create row and password field are laid out only when generating is true. The
 * import row is always laid out, and every shown checkbox starts selected. The getters return a
 * path only when its checkbox is selected, adding the key-file extension when it is missing.
 * isCorrect checks the selected rows, shows a notification and moves focus to the field that
 * failed.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyEntryPanel extends WizardStepPanel {

    /**
     * File-filter extensions shared by both choosers. Its first entry is the same string that
     * withExtension appends.
     */
    private static final String[] extensions;

    /**
     * Fixed at construction. It decides whether the create row is laid out and whether isCorrect
     * checks it.
     */
    private final boolean generating;

    private final JCheckBox generateCheck;
    private final JTextField generateUserIdField;
    private final JButton generateBrowseButton;

    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    private final JCheckBox importCheck;
    private final JTextField importPathField;
    private final JButton importBrowseButton;

    public KeyEntryPanel(EventContext context, boolean generating) {
        super(context, new JPanel());
        int state = PgpKeyringPanel.instanceCount;
        this.generating = generating;

        generateCheck = new JCheckBox();
        generateUserIdField = new JTextField(15);
        // Each browse action is built with its chooser and its text field.
        generateBrowseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, strings[3]).toString(), (char) 0, createKeyFileChooser(), generateUserIdField));

        passwordLabel = new JLabel();
        passwordField = new JPasswordField(15);

        importCheck = new JCheckBox();
        importPathField = new JTextField(15);
        importBrowseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, strings[3]).toString(), (char) 0, createImportFileChooser(), importPathField));

        // Both calls use the components created above, so they must come after them.
        initLabels();
        layoutComponents();
        if (state != 0) Event.flag = !Event.flag;
    }

    public String getKeyFileName() {
        // An unchecked box gives null. A checked box with an empty field gives "", because
        // withExtension leaves empty paths alone.
        return generateCheck.isSelected() ? withExtension(generateUserIdField.getText()) : null;
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public String getImportFileName() {
        return importCheck.isSelected() ? withExtension(importPathField.getText()) : null;
    }

    public boolean isCorrect() {
        try {
            if (generating && generateCheck.isSelected()) {
                // This passes if either the key-file field or the import path is non-blank after
                // trimming. A failure focuses the key-file field.
                UIAssert.isTrue(
                        generateUserIdField.getText().trim().length() > 0 || importPathField.getText().trim().length() > 0,
                        generateUserIdField, strings[17]);
                if (PgpKeyringPanel.instanceCount == 0) return true;
            }
            if (importCheck.isSelected()) {
                UIAssert.notEmpty(importPathField, strings[17]);
            }
        } catch (VerificationException e) {
            // The VerificationException carries the component that failed, which receives focus so
            // the user lands on the field to fix.
            new Notification(context, strings[16], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    private JFileChooser createKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[9]).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, strings[8]).toString(), extensions));
        fileChooser.setApproveButtonText(new StringResource(context, strings[1]).toString());
        return fileChooser;
    }

    private JFileChooser createImportFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[2]).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, strings[0]).toString(), extensions));
        fileChooser.setApproveButtonText(new StringResource(context, strings[1]).toString());
        return fileChooser;
    }

    private String withExtension(String filePath) {
        // For example, "mykey" gets strings[10] appended, while a path already ending in it is
        // returned as is. An empty path stays empty, so the getters never return a bare extension.
        return filePath.length() == 0 ? filePath : filePath.endsWith(strings[10]) ? filePath : new StringBuffer().append(filePath).append(strings[10]).toString();
    }

    private void initLabels() {
        formPanel.setHeader(new StringResource(context, strings[13]).toString(), new StringResource(context, strings[14]).toString());
        generateCheck.setText(new StringResource(context, strings[15]).toString());
        passwordLabel.setText(new StringResource(context, strings[11]).toString());
        importCheck.setText(new StringResource(context, strings[12]).toString());
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order. The per-component
        // constraints strings[4] and strings[5] are applied when the fields and buttons are added.
        contentPanel.setLayout(new MigLayout("", strings[7], strings[6]));
        if (generating) {
            contentPanel.add(generateCheck);
            contentPanel.add(generateUserIdField, strings[5]);
            contentPanel.add(generateBrowseButton, strings[4]);
            contentPanel.add(passwordLabel);
            contentPanel.add(passwordField, strings[4]);

            // The controller is attached before setSelected(true), so the checkbox starts selected
            // with the controller already in place.
            new EnablingController(generateCheck, new JComponent[]{generateUserIdField, generateBrowseButton});
            generateCheck.setSelected(true);
        }

        contentPanel.add(importCheck);
        contentPanel.add(importPathField, strings[5]);
        contentPanel.add(importBrowseButton);

        new EnablingController(importCheck, new JComponent[]{importPathField, importBrowseButton});
        importCheck.setSelected(true);
    }

    /**
     * Holds strings used by index in this panel. The static block below also indexes this array.
     */
    private static final String[] strings = {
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

    static {
        // Static initializers run in textual order, so strings is already filled here. Moving this
        // block above the array would index null and fail class loading.
        extensions = new String[]{strings[10], decodeString(toXorChars(""))};
    }

    /**
     * Only a one-character input has its character XORed with 103. Other inputs come back
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 103;
        }
        return chars;
    }
    // XORs each character with a five-value repeating key
    private static String decodeString(char[] chars) {
        char ch;
        // The key value is chosen by i % 5. For example, index 3 uses 4 and index 9 uses 103.
        for (int i = 0, len = chars.length; i < len; i++) {
            ch = chars[i];
            chars[i] = (char) (ch ^ (char) (i % 5 == 0 ? 68 : i % 5 == 1 ? 53 : i % 5 == 2 ? 3 : i % 5 == 3 ? 4 : 103));
        }
        return new String(chars).intern();
    }
}
