/*
 * Runs a ServiceUpdateTask for the item name and service descriptor of a PasswordServicePanel
 * through a TaskPerformer, then asks the panel to refresh its descriptor. Any failure while
 * building or running the task fires an ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceUpdateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

class ExecuteTaskAction extends ContextAction
{

    /**
     * The panel supplies the task's inputs and is refreshed once the task finishes.
     */
    private final PasswordServicePanel panel;
    /**
     * Index 1 is the action title, 0 its description, and 2 the resource key of the progress
     * message.
     */
    private static final String[] labels;

    public ExecuteTaskAction(EventContext eventcontext, PasswordServicePanel passwordservicepanel)
    {
        super(eventcontext, labels[1], labels[0]);
        Assert.notNull(passwordservicepanel);
        panel = passwordservicepanel;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        try
        {
            String s = new StringResource(context, labels[2]).toString();
            // The item name and descriptor are read at click time, so the task uses the panel's
            // current state.
            ServiceUpdateTask updateTask = new ServiceUpdateTask(context, panel.getItemName(), panel.getServiceDescriptor());
            TaskPerformer taskperformer = new TaskPerformer(s, true, new AbstractTask[] {
                updateTask
            });
            taskperformer.start();
            // Reached only if start returns without throwing, so after a failure the panel is not
            // refreshed.
            panel.refreshDescriptor();
        }
        catch (Throwable throwable)
        {
            (new ErrorEvent(context, throwable, true)).fire();
        }
    }

    static 
    {
        String stringsx[] = new String[3];
        stringsx[0] = decodeString(decodeChars(""));
        stringsx[1] = decodeString(decodeChars(""));
        stringsx[2] = decodeString(decodeChars(""));
        labels = stringsx;
    }

    private static char[] decodeChars(String s) {
        char[] bytes = s.toCharArray();
        if(bytes.length==1)
            bytes[0] = (char)(bytes[0] ^ 76);
        return bytes;
    }

    private static String decodeString(char[] bytes) {
        char[] xorBytes = new char[bytes.length];
        // Keys by index mod 5 are 52, 86, 84 and 97, else 76; for example, index 2 uses 84.
        for(int i=0, x=bytes.length; i<x; i++) {
            int b = 76;
            switch(i%5) {
                case 0: b = 52; break;
                case 1: b = 86; break;
                case 2: b = 84; break;
                case 3: b = 97; break;
            }
            xorBytes[i] = (char)(bytes[i] ^ b);
        }
        return new String(xorBytes).intern();
    }
}
