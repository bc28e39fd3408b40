/*
 * Runs a guarded sequence for the service shown in a ServicePanel, stopping early at the first
 * failed check. A permission check against ManagerConfigurationSet comes first, then a
 * StartupCheck, then a non-null valid service. After that an access request is made, a
 * StartServiceTask runs, the panel refreshes its service, a ServiceCleanup runs and the startup
 * check's runIfStarted step finishes. A PermissionException shows a notification and any other
 * Throwable fires an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.AccessRequest;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceRemoveAction extends ContextAction {

    private final ServicePanel serviceNode;
    private static final String[] labels = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public ServiceRemoveAction(EventContext eventContext, ServicePanel serviceNode) {
        super(eventContext, labels[4], labels[5]);
        Assert.notNull(serviceNode);
        this.serviceNode = serviceNode;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if (!checkPermission()) {
                return;
            }
            // The check is kept so runIfStarted can be called on the same instance at the end.
            StartupCheck check = new StartupCheck(context, serviceNode.getService());
            if (!check.isReady()) {
                return;
            }
            ServiceDescriptor validService = serviceNode.getValidService();
            if (validService == null) {
                return;
            }
            // The access request comes before the task starts; a PermissionException from any step
            // lands in the first catch.
            new AccessRequest(context, validService, serviceNode).request();

            new StartServiceTask(context, serviceNode.getService(), validService).startAndWait();

            // updateService runs only after startAndWait returns, so the panel is refreshed once
            // the task call has finished.
            serviceNode.updateService();
            new ServiceCleanup(context, serviceNode.getService()).run();
            check.runIfStarted();
        } catch (PermissionException e) {
            new Notification(context, labels[1], labels[0], 2).show();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Allowed only when the configuration set contains the valid service's class; otherwise the
     * user is shown the service and the license type and false is returned. A null valid service
     * throws here, which actionPerformed reports through its Throwable catch.
     */
    private boolean checkPermission() throws Throwable {
        ManagerConfigurationSet configurationSet = ManagerConfigurationSet.getInstance(this.context);
        ServiceDescriptor service = serviceNode.getValidService();
        if (!configurationSet.containsClass(service.getClass())) {
            notifyDenied(service.toString(), configurationSet.getLicense().getType());
            return false;
        }
        return true;
    }

    private void notifyDenied(String info, String type) {
        new Notification(context, labels[2], labels[3]).show(new Object[]{info, type});
    }

    /**
     * A single char is XORed with 80 here and again with key 110 at index 0 in xorToString.
     */
    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 80;
        }
        return buf;
    }

    private static String xorToString(char[] buf) {
        for (int index = 0, length = buf.length; length > index; index++) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 80;
                    break;
            }
            buf[index] ^= key;
        }
        return new String(buf).intern();
    }
}
