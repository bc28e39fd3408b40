/*
 * Checks a failover configuration editor and, if the input passes, applies its configuration
 * through a background task. actionPerformed calls verifyInput first, and only then builds an
 * ApplyFailoverServiceConfiguration from editor.getConfiguration() and starts it in a
 * TaskPerformer. A verification failure shows a notification and moves focus to the failing
 * component. An execution failure is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.ApplyFailoverServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class CommitAction extends ContextAction {

    /**
     * These are decoded once at class load. Indexes 2 and 3 go to the superclass, 1 is the task
     * title key and 0 is the notification title.
     */
    private static final String[] strings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    private final FailoverConfigPanel editor;
    /**
     * The field is public and static, so one value is shared by all instances. AddRowAction and
     * EditRowAction stop re-prompting on duplicates when it is non-zero.
     */
    public static int busy;

    public CommitAction(EventContext context, FailoverConfigPanel editor) {
        super(context, strings[2], strings[3]);
        Assert.notNull(editor);
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Runs before the task is created, so an editor that fails verification never reaches
            // getConfiguration or the performer.
            editor.verifyInput();
            // The performer gets exactly one task, titled through a resource lookup.
            new TaskPerformer(getTitle(), true, new AbstractTask[]{createTask()}).start();
        } catch (VerificationException e) {
            new Notification(context, strings[0], e.getMessage()).show();
            e.setFocusToComponent();
        } catch (TaskPerformer.ExecutionException e) {
            // Task failures become an ErrorEvent bound to this action's context rather than a
            // notification.
            new ErrorEvent(context, e, true).fire();
        }
    }

    private String getTitle() {
        return new StringResource(context, strings[1]).toString();
    }

    private ApplyFailoverServiceConfiguration createTask() {
        return new ApplyFailoverServiceConfiguration(context, editor.getConfiguration());
    }

    /**
     * XORs a one-character input with a fixed key. Inputs of any other length pass through
     * unchanged.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '_';
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index mod 5, then interns the string.
     */
    private static String decodeString(char[] array) {
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            array[i] ^= i % 5 == 0
                    ? 108
                    : i % 5 == 1
                    ? 98
                    : i % 5 == 2
                    ? 115
                    : i % 5 == 3
                    ? 44
                    : '_';
        }
        return new String(array).intern();
    }
}
