/*
 * A context action that validates a FailoverConfigPanel's input. If validation passes, it runs a
 * SaveTask built from that panel's manager configuration and substitution through a TaskPerformer.
 * A validation failure shows a notification and moves focus to the failing field. An execution
 * failure is passed on as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.SaveTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.tools.TaskPerformer.ExecutionException;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class SaveAction extends ContextAction {

    private final FailoverConfigPanel config;
	/**
	 * Public and static, so it is shared by every instance. AddEntryAction reads it and reprompts
	 * on a duplicate entry only while it is zero.
	 */
	public static int flag;
	

    /**
     * Keys: 0 is the validation notification title, 1 is the task title, and 2 and 3 go to the
     * ContextAction constructor.
     */
    private static final String[] str = { xorToString(toXorChars("")),
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")) };

    public SaveAction(EventContext context, FailoverConfigPanel config) {
        super(context, str[3], str[2]);
        Assert.notNull(config);
        this.config = config;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Runs first, so a VerificationException stops the action before any task is built or
            // started.
            config.checkInput();
            // A single SaveTask is run. buildTask reads the panel's configuration only after
            // checkInput has passed.
            new TaskPerformer(getTitle(), true, new AbstractTask[] { buildTask() }).start();       
        } catch (VerificationException e) {
            new Notification(context, str[0], e.getMessage()).show();
            e.setFocusToComponent();
        } catch (ExecutionException e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private String getTitle() {
        return new StringResource(context, str[1]).toString();
    }

    private SaveTask buildTask() {
        return new SaveTask(context, config.getManagerConfiguration(), config.getSubstitution());
    }
    private static char[] toXorChars(String in) {
        char[] charArray = in.toCharArray();
        if (charArray.length == 1)
            charArray[0] = (char) (charArray[0] ^ 82);
        return charArray;
    }

    /**
     * Each character is XORed in place with one of five constants chosen by its index modulo 5,
     * and the result is interned.
     */
    private static String xorToString(final char[] decodeChars) {
        final int size = decodeChars.length;
        char[] array = decodeChars;
        for (int i = 0; i < size; i++) {
            array[i] = (char) (array[i] ^ ((i % 5 == 2) ? 42 : ((i % 5 == 0) ? 108 : ((i % 5 == 1) ? 110 : ((i % 5 == 3) ? 45 : 82)))));
        }
        return new String(array).intern();
    }
}
