/*
 * Removes the selected key pair node from the certificate controller after three checks. The alias
 * is first run through KeyAliasValidator, and any error it reports is shown and stops the action.
 * Next the manager's web configuration is read, and removal is refused while HTTPS is enabled with
 * this alias as its key. The node is removed only after the user confirms, and any throwable from
 * these steps is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.KeyAliasValidator;
import com.elrorio.inet.mft.management.client.gui.ManagerConfigurationSet;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class RemoveCertificateAction extends ContextAction {

    private static final String confirmMessage;
    private static final String notifyTitle;
    private static final String successMessage;
    private static final String httpsMessage;
    private static final String confirmTitle;
    private static final String actionName;
    private static final String actionDescription;

    static {
        confirmMessage = xorToString(toXorChars(""));
        successMessage = xorToString(toXorChars(""));
        actionDescription = xorToString(toXorChars(""));
        notifyTitle = xorToString(toXorChars(""));
        confirmTitle = xorToString(toXorChars(""));
        httpsMessage = xorToString(toXorChars(""));
        actionName = xorToString(toXorChars(""));
    }

    /**
     * Controller that supplies the selected node and performs the removal.
     */
    private final CertificateController selection;

    public RemoveCertificateAction(EventContext eventContext, CertificateController selection) {
        super(eventContext, actionName, actionDescription);

        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        KeyPairDetailsNode node = selection.getSelectedNode();
        if (node == null) {
            return;
        }

        String keyAlias = node.getAlias();

        // execute() runs the validator, and getError yields the error text; any non-null value
        // blocks removal.
        String error = new KeyAliasValidator(context, keyAlias).execute().getError();
        if (error != null) {
            // Shows the alias and the validator's error through notifySuccess, then stops without
            // removing anything.
            notifySuccess(keyAlias, error);
            return;
        }

        try {
            WebConfiguration conf = ManagerConfigurationSet.getInstance(context).getWebConfiguration();
            // Removal is refused only when both conditions hold: HTTPS is on and its key alias
            // equals this node's alias. With HTTPS off, the configured alias does not block it.
            if (conf.getHttpsEnabled() && keyAlias.equals(conf.getKeyAlias())) {
                notifyHttpsInUse(keyAlias);
                return;
            }

            // The node is removed only on confirmation; declining leaves it in place.
            if (confirmRemoval(keyAlias)) {
                selection.removeNode(node);
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmRemoval(String keyAlias) {
        Confirmation confirmation = new Confirmation(context, confirmMessage, confirmTitle);
        return confirmation.show(keyAlias);
    }

    private void notifySuccess(String keyAlias, String error) {
        Notification notification = new Notification(context, notifyTitle, successMessage, 0);
        // Two message arguments are passed: the alias first, then the error text.
        notification.show(new Object[]{keyAlias, error});
    }

    private void notifyHttpsInUse(String keyAlias) {
        Notification notification = new Notification(context, notifyTitle, httpsMessage, 0);
        notification.show(keyAlias);
    }

    // Prepares a masked string constant for decoding.
    private static char[] toXorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            // Only one-character inputs get this extra XOR, before xorToString applies its
            // positional key.
            result[0] ^= 96;
        }
        return result;
    }

    // Decodes a masked string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        // Each character is XORed with a key chosen by its index modulo 5, overwriting the input
        // array in place.
        for (int i = 0; length > i; i++) {

            length = length;
            char chr = chars[i];
            char[] chars2 = chars;
            int i1 = i;
            int i2;
            switch (i % 5) {
                case 0: {
                    i2 = 121;
                }
                break;
                case 1:
                    i2 = 14;
                    break;
                case 2:
                    i2 = 105;
                    break;
                case 3:
                    i2 = 52;
                    break;
                default:
                    i2 = 96;
                    break;
            }
            chars2[i1] = (char) (chr ^ i2);
        }
        return new String(result).intern();
    }
}
