/*
 * A dialog that hosts an ExpressionPanel built from an editor type and a predicate. It has no
 * owner, a fixed 360x400 size, and is disposed on close. The OK and Cancel hooks build their
 * actions from a ResourceBundle, take each mnemonic from the first character of a resource string,
 * and bind Enter and Escape in the focused window to those actions. Pressing OK evaluates the
 * expression and shows a notification chosen by the result.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.workflow.Expression;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

class ServiceDialog extends StandardDialog {
    private final static String okTitleKey;
    private final static String okMnemonicKey;

    private final static String cancelTitleKey;
    private final static String cancelMnemonicKey;
    private final static String titleKey;
    private final static String warningKey;
    private final static String infoKey;
    /**
     * The same object as the superclass's content, kept with its concrete type so onOKAction can
     * call evaluate.
     */
    private final ExpressionPanel expressionPanel;

    public ServiceDialog(EventContext context, Class editorType, Expression booleanPredicate) {
        // The ExpressionPanel cannot be held in a field before super runs, so it is read back from
        // content on the next line.
        super(null, new StringResource(context, titleKey).toString(), new ExpressionPanel(context, editorType, booleanPredicate), context);
        expressionPanel = (ExpressionPanel) content;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        packed = false;
        setSize(new Dimension(360, 400));
    }

    protected void initOkAction2(ResourceBundle resources) {
        okAction = new OkAction(this, resources.getString(okTitleKey));
        // The mnemonic is the first character's code boxed as an Integer. An empty resource string
        // makes charAt(0) throw StringIndexOutOfBoundsException.
        okAction.putValue(decodedStrings[1], new Integer(resources.getString(okMnemonicKey).charAt(0)));
        // The InputMap entry and the ActionMap entry share the key decodedStrings[2]; that shared
        // key is what links Enter to okAction. Changing only one of them breaks the binding.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), decodedStrings[2]);
        content.getActionMap().put(decodedStrings[2], okAction);
    }

    /**
     * A false result shows only the info notification. A true result shows the warning
     * notification first, passing it an extra argument of 1.
     */
    protected void onOKAction() {
        final boolean result = expressionPanel.evaluate();
        if (result) {
            new Notification(context, titleKey, warningKey, 1).show();
            if (ControlFlags.flag == 0) return;
        }
        new Notification(context, titleKey, infoKey).show();
    }

    protected void initCancelAction2(ResourceBundle resources) {
        cancelAction = new OwnerActionBinding(this, resources.getString(cancelTitleKey));
        cancelAction.putValue(decodedStrings[1], new Integer(resources.getString(cancelMnemonicKey).charAt(0)));
        // Escape follows the same pattern as Enter, with decodedStrings[0] as the key shared
        // between the two maps.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), decodedStrings[0]);
        content.getActionMap().put(decodedStrings[0], cancelAction);
    }

    /**
     * A static entry point that lets other classes in the package trigger the protected cancel
     * handling of a given dialog.
     */
    static void cancelFromKey(ServiceDialog pCurrThis) {
        pCurrThis.onCancelAction();
    }

    private final static String[] decodedStrings;

    static {
        // Filled locally and then published to the final field with one assignment.
        String strings[] = new String[3];
        infoKey = decodeChars(stringToChars(""));
        cancelTitleKey = decodeChars(stringToChars(""));
        cancelMnemonicKey = decodeChars(stringToChars(""));
        okMnemonicKey = decodeChars(stringToChars(""));
        okTitleKey = decodeChars(stringToChars(""));
        titleKey = decodeChars(stringToChars(""));
        warningKey = decodeChars(stringToChars(""));
        strings[0] = decodeChars(stringToChars(""));
        strings[1] = decodeChars(stringToChars(""));
        strings[2] = decodeChars(stringToChars(""));
        decodedStrings = strings;
    }
    /**
     * Only a one-character input is XORed, with the value of the last key slot. Other lengths pass
     * through unchanged.
     */
    private static char[] stringToChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0xf;
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeChars(char chars[]) {
        int length = chars.length;
        char replacement[] = chars;
        for (int i = 0; length > i; i++) {
            char pos = replacement[i];
            switch (i % 5) {
                case 0: // '\0'
                    pos ^= 0x11;
                    break;

                case 1: // '\001'
                    pos ^= 0x55;
                    break;

                case 2: // '\002'
                    pos ^= 0x71;
                    break;

                case 3: // '\003'
                    pos ^= 1;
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
