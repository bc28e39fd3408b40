/*
 * Handles the apply command for a domain-limits panel in three gated steps. It first checks every
 * service descriptor's class against the current manager configuration set, then asks a
 * StartupCheck whether the domain is ready, and only then runs a descriptor task for the domain.
 * After the task it refreshes the panel's descriptors and calls the check's runIfStarted. Every
 * Throwable raised along the way is reported as an error event instead of propagating out of the
 * Swing handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyAction extends ContextAction {

    private final DomainLimitsPanel model;
    /**
     * Entries 1 and 0 go to the superclass constructor, and entries 3 and 2 go to the
     * unsupported-class notice; each is built at class load by toXorChars followed by xorToString.
     */
    private static final String[] labels = {xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    public ApplyAction(EventContext ctx, DomainLimitsPanel model) {
        super(ctx, labels[1], labels[0]);
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent evt) {
        try {
            // A failed validation has already shown its notice, so the action just stops here.
            if (!validateDescriptors()) {
                return;
            }

            StartupCheck check = new StartupCheck(context, model.getDomain());
            if (!check.isReady()) {
                return;
            }

            ServiceDescriptor[] descriptors = model.getServiceDescriptors();
            // A null array skips the task, the refresh and runIfStarted together.
            if (descriptors != null) {
                new ServiceDescriptorTask2(context, model.getDomain(), descriptors).execute();
                model.updateDescriptors();
                check.runIfStarted();
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }


    private boolean validateDescriptors() throws Throwable {
        // While the panel's static changing flag is set, the loop stops after the first
        // descriptor, so only that one is checked.
        boolean PlayVersion = DomainLimitsPanel.changing;
        ManagerConfigurationSet configurationSet = ManagerConfigurationSet.getInstance(context);
        ServiceDescriptor[] descriptors = model.getServiceDescriptors();
        // A null descriptor array throws NullPointerException here, which actionPerformed catches
        // and fires as an error event.
        for (int i = 0; i < descriptors.length; i++) {
            ServiceDescriptor descriptor = descriptors[i];
            if (!configurationSet.containsClass(descriptor.getClass())) {
                showUnsupportedNotice(descriptor.toString(), configurationSet.getCurrentConfiguration().getType());
                return false;
            }
            if (PlayVersion)
                break;
        }
        return true;
    }


    private void showUnsupportedNotice(String name, String type) {
        // The descriptor text and the configuration type are passed as arguments for the
        // notification's message.
        new Notification(context, labels[3], labels[2], 0).show(new Object[]{name, type});
    }
    /**
     * Only a one-character string is altered, with its character XORed with 3; empty and longer
     * strings come back unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 3;
        return chars;
    }

    /**
     * Each character is XORed in place with a key picked by position mod 5 (22, 24, 50, 92, 3), so
     * index 6 uses 24; the result is interned.
     */
    private static String xorToString(char[] ca) {
        for (int i = 0, caLength = ca.length; i < caLength; i++)
            ca[i] ^= (i%5 == 0 ? 22 : i%5 == 1 ? 24 : i%5 == 2 ? 50 : i%5 == 3 ? 92 : 3);
        return new String(ca).intern();
    }
}
