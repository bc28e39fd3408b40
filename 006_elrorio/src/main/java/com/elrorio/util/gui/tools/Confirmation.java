package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.JOptionPane;

/**
 * A yes/no question; title and message are resource keys, the message formatted with the arguments given to show.
 */
public class Confirmation {

    private final EventContext context;

    private final String title;

    private final String message;

    public Confirmation(EventContext context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    /** True when the user answers yes. */
    public boolean show(Object... arguments) {
        return JOptionPane.showConfirmDialog(null, new StringResource(context, message).toString(arguments),
                new StringResource(context, title).toString(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
