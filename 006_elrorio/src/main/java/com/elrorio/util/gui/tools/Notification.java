package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.JOptionPane;

/**
 * A message box; title and message are resource keys (a message that is no key is shown as it is),
 * the message formatted with the arguments given to show.
 */
public class Notification {

    private final EventContext context;

    private final String title;

    private final String message;

    private final int type;

    /**
     * Shows an error message box.
     */
    public Notification(EventContext context, String title, String message) {
        this(context, title, message, JOptionPane.ERROR_MESSAGE);
    }

    /** @param type a JOptionPane message type */
    public Notification(EventContext context, String title, String message, int type) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.type = type;
    }

    /**
     * The box is modal with no parent, so this returns once it is closed. Arguments fill
     * MessageFormat placeholders such as {0}.
     */
    public void show(Object... arguments) {
        JOptionPane.showMessageDialog(null, new StringResource(context, message).toString(arguments),
                new StringResource(context, title).toString(), type);
    }
}
