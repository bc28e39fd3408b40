/*
 * Deploys the service descriptors edited in a ServiceLimitsPanel. When the action fires, it first
 * checks the descriptors' classes against the configuration that ValidatingEditor loads. On a
 * mismatch it shows a notice naming the descriptor and the license type, then stops. Otherwise it
 * opens an ActionTransaction for the panel's item, runs a MultiServiceTask with the descriptors,
 * refreshes the panel and finishes the transaction. Any throwable, including one from the check,
 * is reported through ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class DeployServicesAction extends ContextAction {

    private final ServiceLimitsPanel panel;
    /**
     * Resource keys. Indices 0 and 1 go to the superclass, and 2 and 3 form the mismatch
     * notification.
     */
    private static final String[] labels = new String[]{
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars(""))
    };

    public DeployServicesAction(EventContext context, ServiceLimitsPanel panel) {
        super(context, labels[0], labels[1]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Returning here means no transaction is opened when a descriptor is not accepted.
            if (!checkServices()) {
                return;
            }

            ActionTransaction actiontransaction = new ActionTransaction(context, panel.getItemName());
            // A false result from begin ends the action before anything is deployed.
            if (!actiontransaction.begin()) {
                return;
            }

            // Descriptors are read again rather than reused from checkServices; a null result
            // skips the task, the panel refresh and finish.
            ServiceDescriptor[] descriptors = panel.getServiceDescriptors();
            if (descriptors != null) {
                new MultiServiceTask(context, panel.getItemName(), descriptors).execute9();
                panel.updateDescriptors();
                actiontransaction.finish();
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Returns false at the first descriptor whose runtime class the configuration does not accept,
     * after the notice is shown. Loading the configuration may throw; actionPerformed catches
     * that.
     */
    private boolean checkServices() throws Throwable {
        boolean flag = ServiceLimitsPanel.eventFlag;
        ValidatingEditor configuration = ValidatingEditor.load(context);
        ServiceDescriptor[] descriptors = panel.getServiceDescriptors();
        int i = 0;
        while (i < descriptors.length) {
            ServiceDescriptor descriptor = descriptors[i];
            if (!configuration.hasClass(descriptor.getClass())) {
                // The descriptor's text and the configuration's license type are the notice's two
                // values.
                showMismatchNotice(descriptor.toString(), configuration.getLicense().getType());
                return false;
            }
            i++;
            if (flag)
                break;
        }
        return true;
    }

    private void showMismatchNotice(String s, String s1) {
        Notification notification = new Notification(context, labels[2], labels[3], 0);
        // The two values are passed as one Object array for the notification to fill in.
        notification.show(new Object[]{s, s1});
    }

    /**
     * Only a one-character input is altered; longer or empty input comes back unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'i';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a five-value rolling key.
    private static String xorDecode(char[] c) {
        // Each character is XORed in place with a key chosen by its index modulo 5, and the result
        // is interned.
        int i = 0;
        for (int n = c.length; n > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 105;
                    break;
            }
            c[i] ^= key;
        }

        return new String(c).intern();
    }

}
