/*
 * A context action that pushes a service node's current descriptor through a fixed sequence: a
 * class check against ValidatingEditor, ServiceRequest.verify, AuthorizationRequestEvent.execute,
 * then updateDescriptor on the node and a MessageEvent. The steps from the descriptor lookup on
 * run between ActionTransaction.begin and finish. A PermissionException ends in a notification and
 * any other failure in an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ConfigurableService extends ContextAction {

    private final DomainNode2 service;
    /**
     * Indices 0 and 1 feed the permission notification, 2 and 3 the action's name and tooltip, and
     * 4 and 5 the class-mismatch notification.
     */
    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public ConfigurableService(EventContext eventContext, DomainNode2 service) {
        super(eventContext, labels[2], labels[3]);
        Assert.notNull(service);
        this.service = service;
    }

    public void actionPerformed(ActionEvent ignore) {
        try {
            // A false result means notifyMismatch has already shown its message, so the action
            // just stops.
            if (!checkPermission()) {
                return;
            }
            ActionTransaction transaction = new ActionTransaction(context, service.getItemName());
            // When begin returns false, none of the steps run.
            if (transaction.begin()) {
                ServiceDescriptor descriptor = service.currentDescriptor();
                if (descriptor == null) {
                    return;
                }
                new ServiceRequest(context, descriptor, service).verify();
                new AuthorizationRequestEvent(context, service.getItemName(), descriptor).execute();
                service.updateDescriptor();
                new MessageEvent(context, service.getItemName()).fire();
                // finish is reached only when every step above returned normally; a throw skips it
                // and lands in one of the catch blocks.
                transaction.finish();
            }
        } catch (PermissionException e) {
            // This catch comes before the Throwable catch, so a PermissionException gets this
            // notification, with 2 as the last argument, rather than an error event.
            new Notification(context, labels[0], labels[1], 2).show();
        } catch (Throwable t) {
            // Everything else, including failures thrown from checkPermission, is reported through
            // a fired ErrorEvent built with the flag true.
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Loads a fresh ValidatingEditor on each call and tests the runtime class of the current
     * descriptor, not its declared type, against editor.hasClass.
     */
    private boolean checkPermission() throws Throwable {
        ValidatingEditor editor = ValidatingEditor.load(context);
        ServiceDescriptor descriptor = service.currentDescriptor();
        if (!editor.hasClass(descriptor.getClass())) {
            notifyMismatch(descriptor.toString(), editor.getLicense().getType());
            return false;
        }
        return true;
    }

    private void notifyMismatch(String type, String licenseType) {
        // The descriptor's text and the license type are passed to show as arguments in that
        // order.
        new Notification(context, labels[5], labels[4]).show(new Object[]{type, licenseType});
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x37);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 98 : i % 5 == 1 ? 54 : i % 5 == 2 ? ')' : i % 5 == 3 ? '7' : '7'));
        }
        return new String(chars).intern();
    }
}
