/*
 * Deploys the service descriptor currently held by a ServiceEditor. The action first checks the
 * editor's input, then takes its descriptor, which may be null. It runs a ServiceDescriptorTask
 * that must report success, and then shows a confirmation. Invalid input or a missing descriptor
 * ends the action silently, and any failure of the task is reported through an ErrorEvent instead
 * of the confirmation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class ServiceDeployAction extends ContextAction {

    private static final String nameKey         = xorDecode(toXorChars(""));
    private static final String descriptionKey  = xorDecode(toXorChars(""));
    private static final String messageKey      = xorDecode(toXorChars(""));
    private static final String titleKey        = xorDecode(toXorChars(""));

    private final ServiceEditor selector;

    public ServiceDeployAction(EventContext context, ServiceEditor selector) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(selector);
        this.selector  = selector;
    }

    public void actionPerformed(ActionEvent e) {
        if (!selector.isCorrect()) return;
        ServiceDescriptor descriptor = selector.getDescriptor();
        if (descriptor == null) return;
        try {
            // startAndAssertSuccess throws when the task does not succeed, so the notification
            // below is reached only after a successful deploy.
            new ServiceDescriptorTask(context, descriptor).startAndAssertSuccess();
            new Notification(context, titleKey, messageKey, 1).show();
        } catch (Throwable exc) {
            new ErrorEvent(context, exc, true).fire();
        }
    }


    /**
     * Only a one-character input is altered here; any longer input reaches xorDecode unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0]^0x6B);
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each char is XORed with one of five values chosen by its position modulo 5, and the
        // result is interned.
        for(int i=0,len=chars.length;i<len;i++)
            switch(i%5) {
                case 0: chars[i] = (char)(chars[i]^0x45); break;
                case 1: chars[i] = (char)(chars[i]^0x22); break;
                case 2: chars[i] = (char)(chars[i]^0x12); break;
                case 3: chars[i] = (char)(chars[i]^0x34); break;
                default: chars[i] = (char)(chars[i]^0x6B); break;
            }
        return new String(chars).intern();
    }
}
