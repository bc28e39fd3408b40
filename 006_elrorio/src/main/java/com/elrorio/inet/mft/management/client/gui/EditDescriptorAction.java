/*
 * Context action that edits the selected row of a resource table. checkAccess first asks
 * ValidatingEditor whether a class named in strings[4] is licensed, and shows a notice with the
 * license type if it is not. The selected view row is mapped through the TableSorter to a model
 * row. That row's descriptor is opened in a ResourceDialog, and unless the dialog is canceled, a
 * ResourceTask2 runs with the edited descriptor before it is written back to the model. Any
 * Throwable along the way is fired as an ErrorEvent.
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

final class EditDescriptorAction
    extends ContextAction
{

    private final JTable table;
    private final ResourceTableModel descriptorStore;
    private final String name;
    /**
     * Cache filled by checkAccess on first use, so Class.forName runs only until a load succeeds.
     */
    static Class targetClass;
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public EditDescriptorAction(EventContext context, String name, JTable table, ResourceTableModel descriptorStore)
    {
        super(context, strings[0], strings[1]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptorStore);
        this.descriptorStore = descriptorStore;
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if(!checkAccess())
                return;
            int rowIndex = table.getSelectedRow();
            if(rowIndex == -1)
            {
                return;
            } else
            {
                // Sorting reorders view rows, so the view index is converted to a model index. A
                // model that is not a TableSorter throws ClassCastException, which the catch below
                // turns into an ErrorEvent.
                int modelRow = ((TableSorter)table.getModel()).modelIndex(rowIndex);
                ResourceDescriptor descriptor = descriptorStore.getDescriptor(modelRow);
                ResourceDialog dialog = new ResourceDialog(context, descriptor);
                // runDialog returns true on cancel, and the method returns before any task runs or
                // the model changes.
                if(runDialog(dialog))
                    return;
                descriptor = dialog.getDescriptor();
                ResourceTask2 resourceTask = new ResourceTask2(context, name, descriptor);
                // The task runs in this thread before the model update. If it throws, the row
                // keeps its old descriptor and the error is fired.
                resourceTask.run();
                descriptorStore.setDescriptor(modelRow, descriptor);
                return;
            }
        }
        catch(Throwable e)
        {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean runDialog(ResourceDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private boolean checkAccess()
        throws Throwable
    {
        ValidatingEditor configuration = ValidatingEditor.load(context);
        Class clazz = targetClass != null ? targetClass : (targetClass = loadClass(strings[4]));
        if(configuration.hasClass(clazz))
        {
            return true;
        } else
        {
            showError(configuration.getLicense().getType());
            return false;
        }
    }

    private void showError(String licenseType)
    {
        Notification notification = new Notification(context, strings[2], strings[3], 0);
        notification.show(licenseType);
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // Wraps the checked exception in an Error, keeping it as the cause. The Error leaves
            // checkAccess and reaches the Throwable catch in actionPerformed.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toXorChars(String string)
    {
        char chars[] = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 60;
        return chars;
    }

    /**
     * Same index-modulo-5 XOR scheme with this class's own keys; the single-char key 60 matches
     * the key used for index 4.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            switch(i % 5)
            {
            case 3: // '\003'
                chars[i] ^= 55;
                break;

            case 1: // '\001'
                chars[i] ^= 28;
                break;

            case 0: // '\0'
                chars[i] ^= 112;
                break;

            case 2: // '\002'
                chars[i] ^= 1;
                break;

            default:
                chars[i] ^= 60;
                break;
            }
        }

        return (new String(chars)).intern();
    }
}
