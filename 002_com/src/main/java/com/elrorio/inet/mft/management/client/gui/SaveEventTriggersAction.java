/*
 * Saves the event triggers edited in a TriggerPanel to the server as an EventServiceDescriptor.
 * Before saving, it checks that the manager configuration contains a class loaded by name; if not,
 * it shows a notification with the license type and stops. A successful save marks the panel as
 * saved. Any error from the check or the save is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class SaveEventTriggersAction extends ContextAction {

    public SaveEventTriggersAction(EventContext context, TriggerPanel triggerModel) {
        // strings[2] is the action name and strings[1] its description.
        super(context, strings[2], strings[1]);
        Assert.notNull(triggerModel);
        this.triggerModel = triggerModel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // When the check fails, the notification has already been shown, so the action just
            // returns.
            if (!checkPermission()) {
                return;
            }
            Trigger[] triggers = triggerModel.getTriggers();

            ServiceDescriptorTask descriptorTask = new ServiceDescriptorTask(context, triggerModel.getServiceName(),
                    new EventServiceDescriptor(triggers));
            descriptorTask.execute3();
            // Reached only when execute3 has not thrown, so the panel is never marked saved after
            // a failed save.
            triggerModel.markSaved();
        } catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }

    private boolean checkPermission() throws Throwable {
        ManagerConfigurationSet set = ManagerConfigurationSet.getInstance(context);
        // The required class is loaded from strings[0] on first use and then cached in
        // requiredClass.
        if (!set.containsClass(requiredClass == null ? (requiredClass = loadClass(strings[0])) : requiredClass)) {
            showNotification(set.getLicense().getType());
            return false;
        } else {
            return true;
        }
    }

    private void showNotification(String license) {
        // strings[4] and strings[3] are the notification's two texts; the license type is passed
        // to show.
        new Notification(context, strings[4], strings[3], 0).show(license);
    }

    private final TriggerPanel triggerModel;

    /**
     * Shared by every instance and null until checkPermission first needs it.
     */
    static Class requiredClass;

    private static final String[] strings;

    static {
        // Five decoded strings: 0 is a class name, 1 and 2 are for the action, 3 and 4 are for the
        // notification.
        String[] values = new String[5];
        values[0] = decodeString(toXorChars(""));
        values[1] = decodeString(toXorChars(""));
        values[2] = decodeString(toXorChars(""));
        values[3] = decodeString(toXorChars(""));
        values[4] = decodeString(toXorChars(""));
        strings = values;
    }

    /**
     * Class.forName failures become a NoClassDefFoundError with the original as cause and are
     * rethrown unchecked.
     */
    static Class loadClass(String s) {
        try {
            try { return Class.forName(s); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause((Throwable)e); }
        } catch (Throwable t) {
            throw SaveEventTriggersAction.<RuntimeException> sneakyThrow(t);
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 0x61.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x61);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5 (1, 72, 127, 67, 97),
     * then interns the result.
     */
    private static String decodeString(char[] encoded) {

        for (int i = 0; i < encoded.length; i++) {

            int c;
            switch (i % 5) {
                case 0: c = 1; break;
                case 1: c = 72; break;
                case 2: c = 127; break;
                case 3: c = 67; break;
                default: c = 97; break;
            }
            encoded[i] = (char) (encoded[i] ^ c);
        }
        return new String(encoded).intern();
    }

    /**
     * Throws any Throwable unchecked; the erased cast to T is never checked at runtime.
     */
    @SuppressWarnings("all")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
