/*
 * Starts the service currently selected in a ServiceTab, in a fixed order of steps. First the
 * descriptor's class must be contained in the ManagerConfigurationSet; otherwise a notice names
 * the descriptor and the license type. Next a StartupCheck for the tab's domain must report ready,
 * and a selection must exist. Then a ServiceTask runs and is waited on, the tab refreshes its
 * selection, and the check's runIfStarted is called. Any Throwable raised on the way is fired as
 * an ErrorEvent instead of escaping actionPerformed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ServiceStartAction extends ContextAction {

    private final ServiceTab serviceHolder;
    /**
     * The index of each entry is its role: 1 is the action name, 0 its description, and 3 and 2
     * are the two texts of the unsupported-descriptor notification.
     */
    private static final String[] messages = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    public ServiceStartAction(EventContext context, ServiceTab serviceHolder) {
        super(context, messages[1], messages[0]);
        Assert.notNull(serviceHolder);
        this.serviceHolder = serviceHolder;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // check for unsupported descriptors
            if (!isDescriptorSupported()) {
                return;
            }

            // startup check
            StartupCheck check = new StartupCheck(context, serviceHolder.getDomain());
            // When the check is not ready, the action stops without starting anything.
            if (!check.isReady()) {
                return;
            }

            ServiceDescriptor descriptor = serviceHolder.getSelectedService();
            // With no selection, nothing is started.
            if (descriptor == null) {
                return;
            }
            ServiceTask startTask = new ServiceTask(context, serviceHolder.getDomain(), descriptor);
            // Anything thrown while the task runs lands in the catch below, and the selection
            // refresh and runIfStarted are then skipped.
            startTask.startAndWait();
            // The selection is refreshed only after the task has finished.
            serviceHolder.updateSelection();
            check.runIfStarted();
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    private boolean isDescriptorSupported() throws Throwable {
        // Throwable is declared, so any failure while loading the configuration set reaches
        // actionPerformed's catch.
        ManagerConfigurationSet configurationSet = ManagerConfigurationSet.getInstance(context);
        ServiceDescriptor descriptor = serviceHolder.getSelectedService();
        // The check is made with the runtime class of the selected descriptor.
        if (configurationSet.containsClass(descriptor.getClass())) {
            return true;
        }
        showUnsupportedNotice(descriptor.toString(), configurationSet.getLicense().getType());
        return false;
    }

    private void showUnsupportedNotice(String descriptorText, String type) {
        // descriptorText and type are passed to show as arguments, in that order.
        new Notification(context, messages[3], messages[2]).show(new Object[]{descriptorText, type});
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, for example index 2 uses
     * key 74.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
