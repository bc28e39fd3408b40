/*
 * Runs a GUI action that pushes the IP access rules held by a ConfigurationController to that
 * controller's domain, but only after checking that the server's license covers a class named in
 * the labels table. actionPerformed checks permission first and then opens an ActionTransaction
 * for the domain. It then runs an IpAccessRuleTask with the controller's rules, saves the
 * controller's values and finishes the transaction, in that order. Any throwable, including one
 * from the permission check or class loading, is turned into an ErrorEvent. The labels table is
 * built once at class load and supplies the action texts, the notification texts and the checked
 * class name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyAccessRulesAction extends ContextAction {

    public ApplyAccessRulesAction(EventContext context, ConfigurationController controller) {
        // labels[3] and labels[2] go to the superclass as the action's texts; the other entries
        // are used by the permission check.
        super(context, labels[3], labels[2]);
        Assert.notNull(controller);
        actionTarget = controller;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if(checkPermission()) {
                // The transaction is bound to the controller's domain, the same domain the rule
                // task targets.
                ActionTransaction transaction = new ActionTransaction(context, actionTarget.getDomain());
                // If begin refuses, the action stops before any rules are sent or values saved.
                if(!transaction.begin())
                    return;
                IPAccessRule rules[] = actionTarget.getRules();
                (new IpAccessRuleTask(context, actionTarget.getDomain(), rules)).runTask();
                // Values are saved only after runTask returns without throwing, so a failed push
                // leaves the controller unsaved and the transaction unfinished.
                actionTarget.saveValues();
                transaction.finish();
            }
        }
        catch(Throwable throwable) {
            (new ErrorEvent(context, throwable, true)).fire();
        }
    }

    private boolean checkPermission() throws Throwable {
        ValidatingEditor serverInfo = ValidatingEditor.load(context);
        // The permission class is resolved from labels[4] on first use and cached in the static
        // field, so later clicks skip Class.forName.
        if(serverInfo.hasClass(((permissionClass == null) ? (permissionClass = loadClass(labels[4])) : permissionClass))) {
            return true;
        } else {
            // The user sees the license type in the denial, and the false result keeps
            // actionPerformed from opening a transaction.
            showPermissionDenied(serverInfo.getLicense().getType());
            return false;
        }
    }

    private void showPermissionDenied(String s) {
        (new Notification(context, labels[0], labels[1], 0)).show(s);
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that carries it as the cause, so
     * callers need not declare a checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    static Class permissionClass;
    private final ConfigurationController actionTarget;
    private static final String labels[];

    static {
        String as[] = new String[5];
        as[0] = xorToString(xorBytes(""));
        as[1] = xorToString(xorBytes(""));
        as[2] = xorToString(xorBytes(""));
        as[3] = xorToString(xorBytes(""));
        as[4] = xorToString(xorBytes(""));
        labels = as;
    }
    private static char[] xorBytes(String str) {
        char[] dd = str.toCharArray();
        // Only a one-character input is changed here; longer inputs pass through to xorToString as
        // they are.
        if (dd.length==1) dd[0] = (char)(dd[0] ^ 0xf);
        return dd;
    }
    private static String xorToString(final char[] dd) {
        char[] ddd = dd;
        // Each character is XORed with a key chosen by its index mod 5, so the five keys repeat
        // every five characters; the result is interned.
        for (int i = 0, im = ddd.length; i<im; i++) {
            char d = ddd[i];
            int r = 0;
            switch (i % 5) {
	case 0:
		r = 86;
		break;
	case 1:
		r = 91;
		break;
	case 2:
		r = 45;
		break;
	case 3:
		r = 90;
		break;
	default:
		r = 15;
		break;
}
            ddd[i] = (char)(d ^ (char)r);
        }
        return new String(ddd).intern();
    }
}
