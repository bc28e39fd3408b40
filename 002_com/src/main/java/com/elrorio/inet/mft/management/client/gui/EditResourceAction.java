/*
 * Edits the selected row of a sorted resource table. It first asks the manager configuration
 * whether a required class is present, then maps the view row to its model row and shows a dialog
 * on that row's descriptor. Unless the dialog is cancelled, it launches a ResourceLoadTask with
 * the new descriptor and replaces the list entry. Any failure along the way, including in the
 * access check, is fired as an ErrorEvent and does not propagate.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final
class EditResourceAction extends ContextAction
{
    private final JTable table;
    private final ResourceList resourceList;
    private final String resourceName;
    /**
     * Filled on first use by checkAccess and reused after that.
     */
    static Class targetClass;
    /**
     * By use, indexes 3 and 4 give the action's name and description, index 2 the class name
     * checked for access, and indexes 1 and 0 the notification's title and text.
     */
    private static final String[] strings = {xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars(""))};

    /**
     * All three arguments must be non-null, which Assert enforces.
     */
    public
    EditResourceAction(EventContext context, String resourceName, JTable table, ResourceList resourceList)
    {
        super(context, strings[3], strings[4]);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(resourceName);
        this.resourceName = resourceName;

        Assert.notNull(resourceList);
        this.resourceList = resourceList;
    }

    @Override
    public
    void actionPerformed(ActionEvent event)
    {
        // Catching Throwable lets failures from the access check, the dialog or the load task all
        // be reported through one ErrorEvent.
        try
        {
            if (!checkAccess())
            {
                return;
            }

            // -1 means no row is selected, and the action does nothing.
            int currentRow = table.getSelectedRow();
            if (currentRow == -1)
            {
                return;
            }

            // The table's model must be a TableSorter, or the cast fails into the ErrorEvent path.
            // The view index is converted because sorting can put rows in a different order from
            // the list.
            int modelRow = ((TableSorter)table.getModel()).modelIndex(currentRow);
            ResourceDescriptor descriptor = resourceList.getDescriptor(modelRow);

            ResourceDescriptorDialog descriptorDialog = new ResourceDescriptorDialog(context, descriptor);
            // A true result means the dialog was cancelled, so nothing is loaded or replaced.
            if (runEditor(descriptorDialog))
            {
                return;
            }

            ResourceDescriptor newDescriptor = descriptorDialog.getDescriptor();
            // The task is launched first, and then the list entry at the same model row is
            // replaced.
            ResourceLoadTask task = new ResourceLoadTask(context, resourceName, newDescriptor);
            task.launch();
            resourceList.replaceDescriptor(modelRow, newDescriptor);
        }
        catch (Throwable t)
        {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and then reads its cancel flag.
     */
    private
    boolean runEditor(ResourceDescriptorDialog descriptorDialog)
    {
        descriptorDialog.setVisible(true);
        descriptorDialog.dispose();
        return descriptorDialog.isCanceled();
    }

    /**
     * Resolves the class named by strings[2] once and asks the configuration whether it contains
     * that class. If not, it shows the license type in a notification and returns false.
     */
    private
    boolean checkAccess()
    throws Throwable
    {
        ManagerConfigurationSet configuration = ManagerConfigurationSet.getInstance(context);
        if (!configuration.containsClass(targetClass == null ? (targetClass = EditResourceAction.loadClass(strings[2])) : targetClass))
        {
            showMessage(configuration.getLicense().getType());
            return false;
        }
        return true;
    }

    private
    void showMessage(String message)
    {
        new Notification(context, strings[1], strings[0], 0).show(message);
    }


    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause, so
     * callers need not declare the checked exception.
     */
    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException t) {
            NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
            throw (NoClassDefFoundError)noClassDefFoundError.initCause(t);
        }
    }

    /**
     * Only a one-char string is changed here, by XOR with 32, before xorToString runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 32);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5: 1, 63, 88 and 12 for
     * remainders 0 to 3, and 32 for remainder 4. The result is interned.
     */
    private static String xorToString(char[] chars) {
        char[] a;
        int a2 = (a = chars).length;
        for (int i = 0; i < a2; ++i) {
            int n = i % 5;
            int n3 = i;
            int keyChar = 32;
            switch (n) {
                default: {
                    keyChar = 32;
                    break;
                }
                case 0: {
                    keyChar = 1;
                    break;
                }
                case 1: {
                    keyChar = 63;
                    break;
                }
                case 2: {
                    keyChar = 88;
                    break;
                }
                case 3: {
                    keyChar = 12;
                    break;
                }
            }
            a[n3] = (char)(a[n3] ^ keyChar);
        }
        return new String(chars).intern();
    }
}
