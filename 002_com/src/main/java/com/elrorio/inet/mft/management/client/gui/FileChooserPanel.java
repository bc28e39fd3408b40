/*
 * Builds a wizard step that asks for one file path. It has a marked label, a 20-column text field
 * and a browse button whose action opens a JFileChooser limited by a SimpleFileFilter and writes
 * into that field. Every visible text is resolved through StringResource on the event context
 * while the panel is built. isCorrect validates the step: it rejects an empty path, shows a
 * notification with the verification message and moves focus to the failing component. getText
 * returns the entered path.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.UIAssert;

import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FileChooserPanel extends WizardStepPanel {

    /**
     * Resource keys, resolved through StringResource at use rather than shown directly.
     */
    private static final String titleText = decodeString(toXorChars(""));
    private static final String messageText = decodeString(toXorChars(""));
    private static final String labelText = decodeString(toXorChars(""));
    private static final String browseButtonText = decodeString(toXorChars(""));
    private static final String emptyValueMessage = decodeString(toXorChars(""));
    private static final String notificationTitle = decodeString(toXorChars(""));
    private static final String dialogTitle = decodeString(toXorChars(""));
    /**
     * Extension list for the chooser's file filter; it holds a single entry.
     */
    private static final String[] filterExtensions = new String[]{decodeString(toXorChars(""))};
    private static final String filterDescription = decodeString(toXorChars(""));
    private final JLabel label;
    private final JTextField pathField;
    private final JButton browseButton;

    public FileChooserPanel(EventContext eventContext) {
        super(eventContext, new StandardPanel());
        int flag = StateFlags.value;
        label = new MarkedLabel();
        pathField = new JTextField(20);
        // createFileChooser can only run after super(), because it uses context for its title and
        // filter resource lookups.
        browseButton = new JButton(new BrowseFileAction2(new StringResource(context, browseButtonText).toString(), (char) 0, createFileChooser(), pathField));
        // Both calls come after all three final fields are assigned, since they read label,
        // pathField and browseButton.
        initialize();
        layoutComponents();
        // flips the shared event flag when the state flag is set
        if (flag != 0) {
            Event.flag = !Event.flag;
        }
    }

    public String getText() {
        return pathField.getText();
    }

    public boolean isCorrect() {
        try {

            // A VerificationException from this check is the only failure caught. Any other
            // exception propagates to the caller.
            UIAssert.notEmpty(pathField, emptyValueMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(context, notificationTitle, e.getMessage())
                    .show();
            // The exception names the component that failed, so focus returns to the field the
            // user must fix.
            e.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, dialogTitle).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescription).toString(), filterExtensions));
        return fileChooser;
    }

    private void initialize() {
        label.setText(new StringResource(context, labelText).toString());
        header.setText(new StringResource(context, titleText).toString(), new StringResource(context, messageText).toString());
    }

    private void layoutComponents() {
        // The cast holds because the constructor passed a new StandardPanel to super as the body.
        StandardPanel body = (StandardPanel) this.body;
        body.addTextField(label, pathField, browseButton);
        // Called after the single text-field row is added.
        body.finish();
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 5;
        return c;
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++)
            c[i] ^= i % 5 == 0 ? 76 : i % 5 == 1 ? 12 : i % 5 == 2 ? 48 : i % 5 == 3 ? 40 : 5;
        return new String(c).intern();
    }

}
