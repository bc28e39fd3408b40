/*
 * A context action that lets the user pick a resource, checks it, loads it into the target path
 * and adds it to a ResourceTableModel. actionPerformed shows one ResourceSelectionDialog again and
 * again until one of three things happens: the user cancels, the dialog yields no descriptor, or a
 * descriptor passes the class check and loads. Only in that last case is the descriptor added to
 * the model. Failures in checking or loading are reported through an ErrorEvent, and the user goes
 * back to the dialog. All user-facing texts and the checked class name come from the labels table
 * by position.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

final class ProcessResourcesAction extends ContextAction {

    private final ResourceTableModel processor;
    private final String targetPath;

    // lazily resolved class passed to the feature check
    static Class classRef;

    /**
     * Positions matter. Entries 0 and 1 are the action title and description, and entries 2 and 3
     * are the message shown when the class check fails. Entry 4 is the class name passed to
     * loadClass, and entries 5 and 6 are the notification shown for a descriptor already in the
     * model.
     */
    private static final String[] labels = {

        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public ProcessResourcesAction(EventContext context, String targetPath,
                                  ResourceTableModel processor) {
        super(context, labels[0], labels[1]);

        Assert.notNull(targetPath);
        this.targetPath = targetPath;

        Assert.notNull(processor);
        this.processor = processor;
    }

    public void actionPerformed(ActionEvent e) {
    	int u=ActionFlags.counter;
        // The dialog is created once and shown again on each pass through the loop, so a failed
        // attempt returns the user to it.
        ResourceSelectionDialog dialog = new ResourceSelectionDialog(context);

        do {
            boolean result = runDialog(dialog);
            if (result) {
                return;
            }
            ResourceDescriptor descriptor = dialog.getResourceDescriptor();
            // A dialog closed without a selection ends the action without adding anything.
            if (descriptor == null) {
                return;
            }

            if (processor.containsDescriptor(descriptor)) {
                Notification notification = new Notification(context, labels[5],
                                                             labels[6], 0);
                notification.show(descriptor);
                if(u==0) continue;
            }

            // The class check runs before loading, so nothing is loaded when the check fails.
            if (!checkAccess()) {
                continue;
            } else if (!processDescriptor(descriptor)) {
                continue;
            }

            // A descriptor reaches the model only after it has loaded without error, and returning
            // here ends the loop.
            processor.addDescriptor(descriptor);
            return;
        } while(true);
    }

    private boolean runDialog(ResourceSelectionDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private boolean processDescriptor(ResourceDescriptor descriptor) {
        try {
            // Any Throwable from the load task is caught and fired as an ErrorEvent, and false is
            // returned so the dialog shows again.
            new ResourceLoadTask(context, targetPath, descriptor).execute16();
            return true;
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
            return false;
        }
    }

    private boolean checkAccess() {
        try {
        	ManagerConfigurationSet set = ManagerConfigurationSet.getInstance(context);
            // Resolves the class from labels[4] on first use and caches it in classRef. When the
            // set lacks the class, a notification showing the license type is shown and false is
            // returned.
            if (set.containsClass(classRef==null?(classRef=loadClass(labels[4])):classRef)) {
                return true;
            } else {
                Notification notification = new Notification(context, labels[3],
                                                             labels[2], 0);
                notification.show(set.getLicense().getType());
                return false;
            }
        } catch (Throwable throwable) {
            // Also catches the NoClassDefFoundError that loadClass throws for a missing class and
            // reports it as an ErrorEvent.
            new ErrorEvent(context, throwable, true).fire();
            return false;
        }
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, keeping the original as
     * its cause.
     */
    static Class loadClass(String aClass) {
        try {
            return Class.forName(aClass);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

	/**
	 * Turns the text into a char array; only a one-character input has that character XORed with a
	 * fixed constant.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 97;
		return chars;
	}

	/**
	 * XORs each character in place with a key cycled by index modulo its length, then interns the
	 * result.
	 */
	private static String xorToString(char[] enc) {
		char[] key = {'@','-','a','`','a'};
		for (int ii=0, kii=0, len=enc.length; ii<len; ii++, kii++)
			enc[ii] ^= key[kii%key.length];
		return new String(enc).intern();
	}
}
