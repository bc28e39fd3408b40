package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A yes/no question; title and message are resource keys, the message formatted with the arguments given to show.
 */
public class Confirmation {

    private final EventContext context;

    private final String title;

    private final String message;

    private final int optionType;

    private final int messageType;

    /**
     * One input only; a later addInput replaces it.
     */
    private JComponent input;

    public Confirmation(EventContext context, String title, String message) {
        this(context, title, message, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /** With the JOptionPane option type (buttons) and message type (icon). */
    public Confirmation(EventContext context, String title, String message, int optionType, int messageType) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.optionType = optionType;
        this.messageType = messageType;
    }

    /** An input shown below the question (e.g. a check box the caller reads afterwards). */
    public void addInput(JComponent input) {
        this.input = input;
    }

    /** True when the user answers yes (or OK). */
    public boolean show(Object... arguments) {
        String text = new StringResource(context, message).toString(arguments);
        // An Object[] message shows its parts stacked, text above input. A null parent centers the
        // dialog. OK_OPTION equals YES_OPTION, so OK also gives true; No, Cancel or closing gives
        // false.
        return JOptionPane.showConfirmDialog(null, input == null ? (Object) text : new Object[] {text, input},
                new StringResource(context, title).toString(), optionType, messageType) == JOptionPane.YES_OPTION;
    }
}
