/*
 * Starts the service described by a DomainDetailPanel2 after a chain of checks. The panel must be
 * valid, the manager configuration must allow the classes of the service and subsystem
 * descriptors, a StartupCheck must report ready, and both the service descriptor and the log
 * configuration must be present. The action then performs an AccessRequest, runs a LogServiceTask
 * and runs a ServiceTaskDialog for the subsystem. Finally it commits the panel and lets the
 * startup check act on the started service. A PermissionException shows a fixed notification, and
 * any other Throwable becomes an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.AccessRequest;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ServiceStartAction3 extends ContextAction {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    private static final String[] labels = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
    };
    /**
     * Supplies every descriptor and the target. It is validated first and committed only after all
     * steps succeed.
     */
    private final DomainDetailPanel2 serviceSource;

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param eventContext EventContext implementation
     * @param source       DomainDetailPanel2
     */
    public ServiceStartAction3(EventContext eventContext, DomainDetailPanel2 source) {
        super(eventContext, labels[4], labels[5]);

        Assert.notNull(source);
        serviceSource = source;
    }

    //--------------------------------------------------------------------
    // ContextAction super methods
    //--------------------------------------------------------------------

    /**
     * Processes action.
     *
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        // Invalid input ends the action before any configuration lookup.
        if (!serviceSource.isValid()) {
            return;
        }

        try {
            // A license refusal has already shown its message, so the return is silent.
            if (!verifyPermissions()) {
                return;
            }

            StartupCheck check = new StartupCheck(context, serviceSource.getTarget());
            // Returns quietly when the target is not ready.
            if (!check.isReady()) {
                return;
            }

            ServiceDescriptor descriptor = serviceSource.getServiceDescriptor();
            com.elrorio.inet.mft.subsystems.ServiceBindingDescriptor subsystem = serviceSource.getSubsystem();
            LogConfiguration logConfiguration = serviceSource.getLogConfiguration();

            // A null subsystem passes this point, and checkDescriptor also lets null through. Only
            // the service descriptor and the log configuration are required.
            if (descriptor == null || logConfiguration == null) {
                return;
            }

            // The steps run strictly in this order. A throw from any step skips both commit and
            // runIfStarted.
            AccessRequest taskAR = new AccessRequest(context, descriptor, serviceSource);
            taskAR.perform();

            LogServiceTask taskLS = new LogServiceTask(context, serviceSource.getTarget(), descriptor, logConfiguration);
            taskLS.startAndWait();

            com.elrorio.inet.mft.subsystems.ServiceTaskDialog serviceTask =
                    new com.elrorio.inet.mft.subsystems.ServiceTaskDialog(context, serviceSource.getTarget(), subsystem);
            serviceTask.run();

            // Reached only after every task has returned normally.
            serviceSource.commit();

            // Runs last, after the panel is committed.
            check.runIfStarted();

        } catch (PermissionException pe) {
            // Caught before the general handler, so a denied permission gets a plain notification
            // instead of an error event.
            new Notification(context, labels[1], labels[0], 2).show();
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    //--------------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------------

    /**
     * Verifies permissions.
     *
     * @return boolean verification status
     * @throws Throwable error occurred
     */
    private boolean verifyPermissions() throws Throwable {
        ManagerConfigurationSet cfgs = ManagerConfigurationSet.getInstance(context);

        // Short-circuits: a refused service descriptor skips the subsystem check, so at most one
        // license message is shown.
        return checkDescriptor(cfgs, serviceSource.getServiceDescriptor())
                && checkDescriptor(cfgs, serviceSource.getSubsystem());
    }

    /**
     * Checks descriptor license.
     *
     * @param cfgs       ManagerConfigurationSet implementation
     * @param descriptor ServiceDescriptor
     * @return boolean checking status
     */
    private boolean checkDescriptor(ManagerConfigurationSet cfgs, ServiceDescriptor descriptor) {
        // A null descriptor passes. Otherwise the configuration must contain the descriptor's
        // concrete class.
        if (descriptor != null && !cfgs.containsClass(descriptor.getClass())) {
            showMessage(descriptor.toString(), cfgs.getLicense().getType());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows error message for license non compatibility.
     *
     * @param classType String not licensable class type
     * @param license   String
     */
    private void showMessage(String classType, String license) {
        // The descriptor's toString and the license type are the message's two arguments.
        new Notification(context, labels[2], labels[3]).show(new Object[]{classType, license});
    }

    //--------------------------------------------------------------------
    // String decoding
    //--------------------------------------------------------------------

    private static char[] prepare(String value) {
        // Only a one-character input is changed before decoding.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with the key for its index modulo 5, and the result is interned.
        // The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
