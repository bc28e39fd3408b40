/*
 * Action that starts a service for the descriptor chosen in a DBStoreServicePanel and reports the
 * outcome to the user. The panel's isCorrect check decides whether anything happens. On success a
 * notification is shown; any Throwable from the task or the notification is passed on as a fired
 * ErrorEvent. The name, description and success texts are decoded once during class
 * initialisation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceStartAction2
extends ContextAction {
    /**
     * Supplies the descriptor; it is not null-checked, so a null panel fails only when the action
     * is first triggered.
     */
    private final DBStoreServicePanel selector;
    private static final String NAME = ServiceStartAction2.xorToString(ServiceStartAction2.toXorChars(""));
    private static final String DESCRIPTION;
    private static final String SUCCESS_MESSAGE = ServiceStartAction2.xorToString(ServiceStartAction2.toXorChars(""));
    private static final String SUCCESS_TITLE = ServiceStartAction2.xorToString(ServiceStartAction2.toXorChars(""));

    static {
        // Static initialisers run in textual order, so all four texts are set before any
        // constructor call passes NAME and DESCRIPTION to the superclass.
        DESCRIPTION = ServiceStartAction2.xorToString(ServiceStartAction2.toXorChars(""));
    }

    public ServiceStartAction2(EventContext context, DBStoreServicePanel selector) {
        super(context, NAME, DESCRIPTION);
        this.selector = selector;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // If the selection is not correct, the method returns silently, with no task and no
        // message.
        if (!this.selector.isCorrect()) {
            return;
        }
        ServiceDescriptor descriptor = this.selector.getDescriptor();
        try {
            // run() is called directly, so the task executes on the calling thread, and the
            // notification appears only after it returns normally.
            new ServiceStartTask2(this.context, descriptor).run();
            new Notification(this.context, SUCCESS_TITLE, SUCCESS_MESSAGE, 1).show();
        }
        catch (Throwable e) {
            // Catching Throwable also routes Errors into the error event instead of letting them
            // reach the caller.
            new ErrorEvent(this.context, e, true).fire();
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only one-character input is changed here.
        if (chars.length == 1) {
            char[] target = chars;
            char c = target[0];
            target[0] = (char)(c ^ 80);
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the stored string.
    private static String xorToString(char[] chars) {
        int length = chars.length;
        // For example, index 9 gives 9 % 5 = 4 and is XORed with 80.
        for (int index = 0; length > index; ++index) {
            int character;
            char[] target = chars;
            char c = chars[index];
            int position = index;
            switch (index % 5) {
                case 0: {
                    character = 86;
                    break;
                }
                case 1: {
                    character = 92;
                    break;
                }
                case 2: {
                    character = 89;
                    break;
                }
                case 3: {
                    character = 102;
                    break;
                }
                default: {
                    character = 80;
                }
            }
            target[position] = (char)(c ^ character);
        }
        return new String(chars).intern();
    }
}
