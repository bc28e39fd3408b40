/*
 * Saves the service descriptors and configurations of a domain panel to the named item. A save
 * runs these steps in order: validate the panel, confirm every descriptor's class is allowed by
 * the loaded configuration and its license, begin an ActionTransaction, run a
 * ServiceConfigurationTask and wait for it, reload the panel and finish the transaction. Any step
 * that returns false stops the save quietly, and any throwable is reported through an ErrorEvent.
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

class DescriptorsSaveAction extends ContextAction {

    private final DomainPanel model;

    /**
     * Indices 2 and 3 are the action's name and description keys; indices 0 and 1 are the
     * notification's title and message keys.
     */
    private static final String[]  labels = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public DescriptorsSaveAction(EventContext context, DomainPanel model) {
        super(context, labels[2], labels[3]);
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent e) {
        if (!model.isValid()) return;
        try {
            if (!checkDescriptorsAllowed()) return;
            ActionTransaction transaction = new ActionTransaction(context, model.getItemName());
            // If the transaction does not begin, nothing is sent.
            if (!transaction.begin()) return;
            ServiceDescriptor[] services = model.getServiceDescriptors();
            Configuration[] configurations = model.getConfigurations();
            new ServiceConfigurationTask(context, model.getItemName(), services, configurations).startAndWait();
            // An exception from the task skips both reload and finish and goes straight to the
            // catch.
            model.reload();
            transaction.finish();
        } catch (Throwable exc) {
            new ErrorEvent(context, exc, true).fire();
        }
        
    }

    /**
     * Stops at the first service whose class the loaded configuration lacks, naming that service
     * and the license type in a notification. An empty descriptor array passes.
     */
    private boolean checkDescriptorsAllowed() throws Throwable {
        ValidatingEditor configuration = ValidatingEditor.load(context);
        ServiceDescriptor[] services = this.model.getServiceDescriptors();
        for (ServiceDescriptor service : services)
            if (!configuration.hasClass(service.getClass())) {
                notifyUnsupported(service.toString(), configuration.getLicense().getType());
                return false;
            }
        return true;
    }

    private void notifyUnsupported(String descriptorName, String licenseName) {
        // The message receives the descriptor name and the license type as its two arguments.
        new Notification(context, labels[0], labels[1], 0).show(
                new Object[] {descriptorName, licenseName});
    }


    /**
     * Only a one-character input is altered here; any longer input reaches xorDecode unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0]^0x06);
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each char is XORed with one of five values chosen by its position modulo 5, and the
        // result is interned.
        for(int i=0,len=chars.length;i<len;i++)
            switch(i%5) {
                case 0: chars[i] = (char)(chars[i]^0x2E); break;
                case 1: chars[i] = (char)(chars[i]^0x35); break;
                case 2: chars[i] = (char)(chars[i]^0x07); break;
                case 3: chars[i] = (char)(chars[i]^0x1B); break;
                default: chars[i] = (char)(chars[i]^0x06); break;
            }
        return new String(chars).intern();
    }

}
