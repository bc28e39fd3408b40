/*
 * An action that, on each trigger, runs a DirectoryMonitorsTask for the given target under a
 * TaskPerformer and hands the returned monitors to a DirectoryMonitorTableModel. Any failure,
 * including a failing task, is fired as an ErrorEvent instead of changing the model. Its title,
 * name and description are decoded once in the static initializer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DirectoryMonitorsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

/**
 * Refreshes directory monitors.
 */
public class IpAccessRulesRefreshAction extends ContextAction {

    private final DirectoryMonitorTableModel resultListener;
    private final String targetName;
    private static final  String taskTitle;
    private static final  String actionName;
    private static final  String actionDescription;


/**
 * Both the target and the model are required; a null fails here instead of on the first action.
 */
public IpAccessRulesRefreshAction(EventContext context, String targetName, DirectoryMonitorTableModel resultListener) {
        super(context, actionName, actionDescription);
        Assert.notNull(resultListener);
        this.resultListener = resultListener;
        Assert.notNull(targetName);
        this.targetName = targetName;
    }

    public void actionPerformed(ActionEvent e) {
        // A new task is made on each action, so monitors from an earlier run are never reused.
        final DirectoryMonitorsTask task = new DirectoryMonitorsTask(context, targetName);
        try {
            // A single-task TaskPerformer with a localized title; the monitors are read right
            // after start returns, and setMonitors is skipped if either call throws.
            new TaskPerformer(new StringResource(context, taskTitle).toString(), true, new AbstractTask[]{task}).start();
            resultListener.setMonitors(task.getMonitors2());
        } catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }
  static {

        taskTitle = decodeString(toXorChars(""));

        actionName = decodeString(toXorChars(""));

        actionDescription = decodeString(toXorChars(""));
    }

    /**
     * Only a one-character input is changed, by XOR with 0x7a.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7a);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5 (125, 95, 15, 61, 122);
     * for example, 'a' (0x61) at position 2 becomes 0x6E. The result is interned.
     */
    private static String decodeString(char[] encoded) {

        for (int i = 0; i < encoded.length; i++) {

            int c;
            switch (i % 5) {
                case 0: c = 125; break;
                case 1: c = 95; break;
                case 2: c = 15; break;
                case 3: c = 61; break;
                default: c = 122; break;
            }
            encoded[i] = (char) (encoded[i] ^ c);
        }
        return new String(encoded).intern();
    }
}
