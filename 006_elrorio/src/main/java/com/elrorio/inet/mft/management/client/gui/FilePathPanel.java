/*
 * A wizard step that asks for one file path: a labelled text field plus a browse button that opens
 * a file chooser filtered to the configured extensions. The constructor sets the label texts first
 * and then adds the field row to the content panel. getPath returns the field text as typed.
 * isCorrect reports an empty path through a notification and moves focus to the offending
 * component. Every resource key is a static string fixed during class initialization and resolved
 * through StringResource against the step's context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FilePathPanel extends WizardStepPanel {
    private final static String labelKey = decodeString(encodeChars(""));
    private final static String browseKey = decodeString(encodeChars(""));
    /**
     * Static finals without an inline value are each assigned exactly once in the static block
     * below. The compiler rejects any path that leaves one unassigned.
     */
    private final static String emptyKey;
    private final static String errorTitleKey;
    private final static String chooserTitleKey = decodeString(encodeChars(""));
    private final static String[] fileExtensions;
    private final static String filterDescriptionKey;
    private final static String browseTitleKey;
    private final static String fileLabelKey;
    private final JLabel label = new MarkedLabel();
    /**
     * Declared before browseButton so that it already exists when the button's action receives it.
     * Swapping these two declarations would hand the action a null field.
     */
    private final JTextField pathField = new JTextField(20);
    /**
     * Field initializers run after the superclass constructor returns, so context is already set
     * when the button text and chooser are built. The action receives the same pathField instance
     * that layoutPanel places in the form.
     */
    private final JButton browseButton = new JButton(new BrowseFileAction2(new StringResource(context, browseKey).toString(), '\0', createFileChooser(), pathField));

    /**
     * The superclass receives the StandardPanel that layoutPanel later casts back out of
     * contentPanel.
     */
    public FilePathPanel(EventContext context) {
        super(context, new StandardPanel());
        boolean dead = ToolButton.toggled;
        layoutLabels();
        layoutPanel();
        if (dead) Event.flag = !Event.flag;
    }

    public String getPath() {
        return pathField.getText();
    }

    /**
     * UIAssert.notEmpty throws VerificationException when the field is empty. The catch shows that
     * exception's message under the error title, focuses the component the exception names, and
     * returns false. A non-empty path returns true without any notification.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(pathField, emptyKey);
            return true;
        } catch (VerificationException e) {
            Notification message = new Notification(context, errorTitleKey, e.getMessage());
            message.show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Called once per panel during field initialization, so the dialog title and the extension
     * filter are fixed at construction time.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescriptionKey).toString(), fileExtensions));
        return chooser;
    }

    private void layoutLabels() {
        label.setText(new StringResource(context, labelKey).toString());
        // The header takes two resolved strings, the file label first and the browse title second.
        formPanel.setHeader(new StringResource(context, fileLabelKey).toString(), new StringResource(context, browseTitleKey).toString());
    }

    private void layoutPanel() {
        // This cast holds only because the constructor passed a StandardPanel to the superclass.
        // finish is called after the single row has been added.
        StandardPanel panel = (StandardPanel) contentPanel;
        panel.addTextField(label, pathField, browseButton);
        panel.finish();
    }

    static {
        emptyKey = decodeString(encodeChars(""));
        filterDescriptionKey = decodeString(encodeChars(""));
        browseTitleKey = decodeString(encodeChars(""));
        fileLabelKey = decodeString(encodeChars(""));
        errorTitleKey = decodeString(encodeChars(""));
        // A one-element array, so the chooser's filter is built with exactly one extension.
        fileExtensions = new String[]{
            decodeString(encodeChars(""))
        };
    }
    /**
     * Only a one-character input is XORed, with the value of the last key slot. Any other length
     * passes through unchanged.
     */
    private static char[] encodeChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0xf;
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char chars[]) {
        int length = chars.length;
        char replacement[] = chars;
        for (int i = 0; length > i; i++) {
            char pos = replacement[i];
            switch (i % 5) {
                case 0: // '\0'
                    pos ^= 3;
                    break;

                case 1: // '\001'
                    pos ^= 0x20;
                    break;

                case 2: // '\002'
                    pos ^= 0x6f;
                    break;

                case 3: // '\003'
                    pos ^= 0x3f;
                    break;

                default:
                    pos ^= 0xf;
                    break;
            }
            replacement[i] = pos;
        }

        return (new String(replacement)).intern();
    }

}
