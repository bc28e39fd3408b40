/*
 * Lets the user add a group to a server's group table through a dialog. When the action fires it
 * copies the groups already in the table and asks a ResourcesEvent for the server's resource
 * descriptors. It then shows a FileSourcePanel in a StandardDialog. Each confirmed pass builds a
 * Group from the panel. A group equal to one already listed is reported with a notification;
 * otherwise a BindingEvent binds it on the server and the table receives the extended array.
 * Errors are reported through ErrorEvent, and the dialog reopens until a bind succeeds or the user
 * cancels.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.util.event.Event;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AddGroupAction extends ContextAction {

    /**
     * Table model that supplies the existing groups and receives the replacement array after a
     * successful bind.
     */
    private final GroupTableModel groupStore;
    private final String serverName;
    /**
     * Resource keys. Indices 1 and 0 go to the superclass, 4 is the dialog title, and 3 and 2 make
     * up the duplicate notification.
     */
    private static final String[] labels = new String[]{
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars(""))
    };

    public AddGroupAction(EventContext context, String serverName, GroupTableModel groupStore) {
        super(context, labels[1], labels[0]);

        Assert.notNull(groupStore);
        this.groupStore = groupStore;

        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    public void actionPerformed(ActionEvent actionevent) {
        boolean flag = Event.flag;
        // Copied into an ArrayList so the new group can be appended; the fixed-size list from
        // Arrays.asList would throw on add.
        List list = new ArrayList(Arrays.asList(groupStore.getGroups()));
        // Descriptors are fetched once per invocation, and every dialog pass reuses the same panel
        // built from them.
        ResourceDescriptor[] descriptors = new ResourcesEvent(context, serverName).dispatch().getDescriptors();
        FileSourcePanel panel = new FileSourcePanel(context, descriptors);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, labels[4]).toString(), panel, context);
        // Each pass shows the dialog again, so the user is prompted until cancelling or until a
        // bind succeeds and breaks out.
        while (!isDialogCanceled(dialog)) {
            Group group = panel.createGroup();
            // The duplicate test uses Group's own equality through List.contains.
            if (list.contains(group)) {
                notifyGroupSelected(group);
                if (!flag)
                    continue;
            }
            try {
                // The list and the table change only after execute returns normally; if it throws,
                // both stay as they were and the loop prompts again.
                new BindingEvent(context, serverName, group).execute();
                list.add(group);
                groupStore.setGroups((Group[]) list.toArray(new Group[list.size()]));
                break;
            } catch (Throwable t) {
                // The failure is shown and the loop continues, giving the user another attempt
                // with the same panel.
                new ErrorEvent(context, t, true).fire();
            }
        }
    }

    /**
     * Shows the dialog, disposes it after setVisible returns, and then reads whether it was
     * canceled; true ends the caller's loop.
     */
    private boolean isDialogCanceled(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyGroupSelected(Group group) {
        // The group's name is the value passed to the notification's message.
        new Notification(context, labels[3], labels[2]).show(group.getName());
    }

    /**
     * Only a one-character input has its character XORed; any other length is returned unchanged.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '5';
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-value rolling key.
    private static String xorDecode(char[] c) {
        // The array is overwritten in place, with each index picking its key by index modulo 5;
        // interning makes equal results share one String instance.
        int i = 0;
        for (int n = c.length; n > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 53;
                    break;
            }
            c[i] ^= key;
        }

        return new String(c).intern();
    }

}
