/*
 * Lets the user add a group to a host's account list through a dialog. actionPerformed copies the
 * current groups from the AccountList and fetches the host's resource descriptors to fill a
 * VirtualFilePanel. It then shows a StandardDialog repeatedly until the user cancels or a group is
 * added. A new group is passed to ServiceStartDialog.startAndVerify and is written back with
 * setGroups only if that call returns without throwing. Any failure is reported as an ErrorEvent
 * and the dialog is shown again. The static block fills the labels array during class
 * initialization, before any constructor runs.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AddGroupAction
        extends ContextAction {
    private final AccountList groupStore;
    private final String hostName;

    /**
     * XORs each char in place with a key picked by index mod 5, so the caller's array is
     * overwritten, and returns the interned result.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 12;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-character string gets an extra XOR here; longer input passes unchanged to
     * xorToString.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\f';
        }
        return chars;
    }

    public AddGroupAction(EventContext context, String hostName, AccountList groupStore) {
        super(context, labels[1], labels[0]);
        Assert.notNull(groupStore);
        this.groupStore = groupStore;
        Assert.notNull(hostName);
        this.hostName = hostName;
    }

    public void actionPerformed(ActionEvent e) {
        int flag = ActionFlags.flag;
        // Wrapped in an ArrayList because the success path calls add, and the list from
        // Arrays.asList alone is fixed-size.
        List existingGroups = new ArrayList(Arrays.asList(this.groupStore.getGroups()));

        ResourceDescriptor[] descriptors = new ResourceLister(super.context, this.hostName).fetch().getResourceDescriptors();
        VirtualFilePanel virtualFilePanel = new VirtualFilePanel(super.context, descriptors);

        StandardDialog dialog = new StandardDialog(null, new StringResource(super.context, labels[4]).toString(), virtualFilePanel, super.context);

        // Each pass rebuilds the group from the panel's current input; the loop ends when
        // showDialog reports a cancel or when a start succeeds.
        while (!this.showDialog(dialog)) {
            Group fileGroup = virtualFilePanel.buildGroup();
            // The duplicate test relies on Group's equals; when ActionFlags.flag is 0, the user is
            // shown the group name and the dialog reopens without attempting a start.
            if (existingGroups.contains(fileGroup)) {
                this.showGroupName(fileGroup);
                if (flag == 0) {
                    continue;
                }
            }
            try {
                // The list is extended and stored only after startAndVerify returns normally, so a
                // failed start leaves the AccountList unchanged.
                new ServiceStartDialog(super.context, this.hostName, fileGroup).startAndVerify();
                existingGroups.add(fileGroup);
                this.groupStore.setGroups((Group[]) existingGroups.toArray(new Group[existingGroups.size()]));
                return;
            } catch (Throwable throwable) {
                // The error is fired rather than rethrown, so the loop shows the dialog again for
                // another attempt.
                new ErrorEvent(super.context, throwable, true).fire();
            }
        }
    }

    /**
     * Disposes the dialog once it has been shown and returns its cancel state; true ends the loop
     * in actionPerformed.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void showGroupName(Group group) {
        (new Notification(super.context, labels[2], labels[3])).show(group.getName());
    }

    private static final String[] labels = new String[5];

    static {
        AddGroupAction.labels[0] = xorToString(toXorChars(""));
        AddGroupAction.labels[1] = xorToString(toXorChars(""));
        AddGroupAction.labels[2] = xorToString(toXorChars(""));
        AddGroupAction.labels[3] = xorToString(toXorChars(""));
        AddGroupAction.labels[4] = xorToString(toXorChars(""));
    }
}
