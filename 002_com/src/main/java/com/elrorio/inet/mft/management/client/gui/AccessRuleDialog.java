/*
 * Shows a fixed-size dialog around a ConditionPanel built from the given context, type and
 * expression, and wires its OK and Cancel actions to the Enter and Escape keys. The base
 * StandardDialog calls createOkAction and createCancelAction with a resource bundle. The OK
 * handler asks the panel to evaluate and reports the outcome through notifications. Every text key
 * is a static constant that decode produces by XORing characters against a repeating five-value
 * key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.workflow.Expression;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

class AccessRuleDialog extends StandardDialog {

    private static final String okKey = decode(toXorChars(""));
    private static final String okMnemonic = decode(toXorChars(""));
    private static final String cancelKey = decode(toXorChars(""));
    private static final String cancelMnemonic = decode(toXorChars(""));
    private static final String title = decode(toXorChars(""));
    private static final String invalidMessage = decode(toXorChars(""));
    private static final String successMessage = decode(toXorChars(""));
    /**
     * Field initializers run after the super constructor, so content already holds the
     * ConditionPanel passed there and this cast succeeds.
     */
    private final ConditionPanel panel = (ConditionPanel) content;

    /**
     * Index 0 is the action-map key for Enter, 1 is the action property key the mnemonic is stored
     * under, and 2 is the action-map key for Escape.
     */
    private static final String[] labels = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public AccessRuleDialog(EventContext context, Class type, Expression expression) {
        super(null, new StringResource(context, title).toString(), new ConditionPanel(context, type, expression), context);
        // The value 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the
        // dialog.
        this.setDefaultCloseOperation(2);
        // Clearing packed stops the base class from sizing the dialog to its content, so the fixed
        // 360x400 size below applies.
        this.packed = false;
        this.setSize(new Dimension(360, 400));
    }

    protected void createOkAction(ResourceBundle bundle) {
        okAction = new DialogOkAction(this, bundle.getString(okKey));
        // The mnemonic is the first character of the bundle text, so an empty entry would throw
        // StringIndexOutOfBoundsException.
        okAction.putValue(labels[1], new Integer(bundle.getString(okMnemonic).charAt(0)));
        // Input map 2 is WHEN_IN_FOCUSED_WINDOW, so Enter triggers OK whichever component in the
        // dialog has focus.
        content.getInputMap(2).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), labels[0]);
        content.getActionMap().put(labels[0], okAction);
    }

    protected void onOKAction() {
        // A true result shows the invalid message with notification type 1, and the success
        // message follows only when FeatureFlags.enabled is set.
        if (panel.evaluate()) {
            new Notification(context, title, invalidMessage, 1).show();
            if (!FeatureFlags.enabled) {
                return;
            }
        }
        new Notification(context, title, successMessage).show();
    }


    protected void createCancelAction(ResourceBundle bundle) {
        cancelAction = new DialogCancelAction(this, bundle.getString(cancelKey));
        cancelAction.putValue(labels[1], new Integer(bundle.getString(cancelMnemonic).charAt(0)));
        content.getInputMap(2).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), labels[2]);
        content.getActionMap().put(labels[2], cancelAction);
    }

    /**
     * Lets other code in the package trigger this dialog's cancel handling.
     */
    static void invokeCancel(AccessRuleDialog dialog) {
        dialog.onCancelAction();
    }

    /**
     * Only one-character input is changed, XORed with 0x12. decode then XORs index 0 with 89, so
     * that character ends up XORed with 75 overall. Longer input is returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x12);
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(final char[] encoded) {
        // Works in place on the given array: index i uses key[i % 5], so index 7 gives 7 % 5 = 2
        // and key 31. Interning lets equal constants share one instance.
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            int xorConst;
            switch(i % 5) {
                case 0:
                    xorConst = 89;
                    break;
                case 1:
                    xorConst = 74;
                    break;
                case 2:
                    xorConst = 31;
                    break;
                case 3:
                    xorConst = 88;
                    break;
                default:
                    xorConst = 18;
                    break;
            }
            encoded[i] = (char)(encoded[i] ^ xorConst);
        }
        return new String(encoded).intern();
    }

}
