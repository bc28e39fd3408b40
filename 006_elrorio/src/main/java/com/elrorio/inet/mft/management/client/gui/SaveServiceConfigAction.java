/*
 * Saves a domain service's configuration from a DomainServicePanel. actionPerformed stops early on
 * invalid input or when the license does not cover the descriptor's class. It then opens an
 * ActionTransaction and reads the descriptor and log configuration from the panel. A
 * ServiceRequest is verified, a ConfigurationBroadcaster sends the settings to the domain, and the
 * panel's values are saved before the transaction finishes. A PermissionException produces a
 * notification, and any other throwable produces an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class SaveServiceConfigAction extends ContextAction {

    public SaveServiceConfigAction(EventContext context, DomainServicePanel panel) {
        super(context, labels[4], labels[5]);
        Assert.notNull(panel);
        target = panel;
    }

    public void actionPerformed(ActionEvent event) {
        // Invalid panel input aborts before any permission check, transaction or server call.
        if(!target.isCorrect())
            return;
        try {
            if(!checkPermission())
                return;
            ActionTransaction transaction = new ActionTransaction(context, target.getDomain());
            // A refused transaction ends the action with nothing sent.
            if(!transaction.begin())
                return;
            ServiceDescriptor descriptor = target.getServiceDescriptor();
            LogConfiguration configuration = target.getLogConfiguration();
            // If either part is missing, the method returns without broadcasting or saving.
            if(descriptor == null || configuration == null)
                return;
            ServiceRequest request = new ServiceRequest(context, descriptor, target);
            // Verification comes before the broadcast, so anything it throws stops both the
            // broadcast and the save.
            request.verify();
            (new ConfigurationBroadcaster(context, target.getDomain(), descriptor, configuration)).run();
            // Values are saved only after the broadcast returns without throwing.
            target.saveValues();
            transaction.finish();
        }
        catch(PermissionException e) {
            (new Notification(context, labels[2], labels[3], 2)).show();
        }
        catch(Throwable throwable) {
            (new ErrorEvent(context, throwable, true)).fire();
        }
    }

    private boolean checkPermission() throws Throwable {
        ValidatingEditor serverInfo = ValidatingEditor.load(context);
        ServiceDescriptor descriptor = target.getServiceDescriptor();
        // The check uses the runtime class of the panel's current descriptor, so each service type
        // needs its own license coverage.
        if(serverInfo.hasClass(descriptor.getClass())) {
            return true;
        } else {
            // The denial message receives the descriptor's text and the license type as two
            // arguments.
            showPermissionDenied(descriptor.toString(), serverInfo.getLicense().getType());
            return false;
        }
    }

    private void showPermissionDenied(String s, String s1) {
        (new Notification(context, labels[0], labels[1])).show(new Object[] {
            s, s1
        });
    }

    private final DomainServicePanel target;
    private static final String labels[];

    static {
        String as[] = new String[6];
        as[0] = xorToString(xorBytes(""));
        as[1] = xorToString(xorBytes(""));
        as[2] = xorToString(xorBytes(""));
        as[3] = xorToString(xorBytes(""));
        as[4] = xorToString(xorBytes(""));
        as[5] = xorToString(xorBytes(""));
        labels = as;
    }
    private static char[] xorBytes(String str) {
        char[] dd = str.toCharArray();
        // Only a one-character input is XORed here.
        if (dd.length==1) dd[0] = (char)(dd[0] ^ 0x12);
        return dd;
    }
    private static String xorToString(final char[] dd) {
        char[] ddd = dd;
        // Characters are XORed with keys chosen by index mod 5, and the result is interned.
        for (int i = 0, im = ddd.length; i<im; i++) {
            char d = ddd[i];
            int r = 0;
            switch (i % 5) {
	case 0:
		r = 1;
		break;
	case 1:
		r = 31;
		break;
	case 2:
		r = 15;
		break;
	case 3:
		r = 62;
		break;
	default:
		r = 18;
		break;
}
            ddd[i] = (char)(d ^ (char)r);
        }
        return new String(ddd).intern();
    }
}
