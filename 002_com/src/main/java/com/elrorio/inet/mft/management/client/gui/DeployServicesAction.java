/*
 * Deploys the service descriptors and configurations held by a DomainServicesPanel. A click passes
 * three gates in order: the panel must be valid, every descriptor's class must be in the
 * ManagerConfigurationSet, and a StartupCheck on the domain must report ready. Any gate that fails
 * simply returns. After the gates, a ServiceConfigurationTask runs to completion, the panel is
 * refreshed and runIfStarted is called on the same check. Any Throwable in these steps is fired as
 * an ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class DeployServicesAction extends ContextAction {

    private final DomainServicesPanel wizard;

    private static final String[] labels = {xorToString(toXorChars("")), xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars(""))};

    public DeployServicesAction(EventContext context, DomainServicesPanel wizard) {
        // labels[3] and labels[2] go to ContextAction, while labels[1] and labels[0] are used by
        // showMismatch for its notification.
        super(context, labels[3], labels[2]);
        Assert.notNull(wizard);
        this.wizard = wizard;
    }

    public void actionPerformed(ActionEvent evt) {
        if (!wizard.isValid())
            return;
        try{
            if (!checkDescriptors())
                return;
            // The check is kept in a local because runIfStarted is called on it again once the
            // task and the refresh are done.
            StartupCheck check = new StartupCheck(context, wizard.getDomain());
            if (!check.isReady())
                return;
            ServiceDescriptor[] descriptors = wizard.getServiceDescriptors();
            Configuration[] configurations = wizard.getConfigurations();
            ServiceConfigurationTask task = new ServiceConfigurationTask(context, wizard.getDomain(), descriptors, configurations);
            // The panel refresh runs only after startAndWait has returned.
            task.startAndWait();
            wizard.refresh();
            check.runIfStarted();
        }catch (Throwable throwable){
            new ErrorEvent(context, throwable, true).fire();
        }

    }

    /**
     * Stops at the first descriptor whose class is missing from the configuration set. It shows
     * one notification with that descriptor's toString and the license type, then returns false.
     * An empty descriptor array returns true.
     */
    private boolean checkDescriptors() throws Throwable {
        ManagerConfigurationSet configSet = ManagerConfigurationSet.getInstance(context);
        ServiceDescriptor [] descriptors = wizard.getServiceDescriptors();
        for(int i=0; i<descriptors.length;i++){
            ServiceDescriptor descriptor = descriptors[i];
            if (!configSet.containsClass(descriptor.getClass())) {
                String className = descriptor.toString();
                String license = configSet.getLicense().getType();
                showMismatch(className, license);
                return false;
            }

        }

        return true;
    }



    private void showMismatch(String actual, String expected) {
        // actual and expected fill the notification's message arguments in that order.
        new Notification(context, labels[1], labels[0], 0).show(new Object[]{actual, expected});
    }

    // Masks a single-character constant before it is decoded.
    private static char [] toXorChars(String s){
        char [] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 34;
        return chars;
    }

    // Removes the position-keyed XOR mask from a string constant.
    private static String xorToString(char [] x){
        // XORs each char in place with a key picked by its index modulo 5, then interns the
        // result.
        char [] bytes = x;
        int i = 0;
        for (int length = bytes.length; i<length; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 34;
                    break;
            }
            bytes[i] = (char)(bytes[i] ^ key);
        }
        return new String(bytes).intern();
    }




}
