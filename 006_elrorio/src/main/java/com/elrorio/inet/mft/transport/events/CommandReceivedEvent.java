/*
 * Reports a command a session received, together with the end points and user, to handlers that
 * implement the nested Handler interface. The command name and parameters are read from the held
 * Command each time they are requested, not stored.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A session received a command from its client. */
public class CommandReceivedEvent extends AbstractFileSystemEvent {

    private final Command message;

    public CommandReceivedEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort, String username, Command message) {
        super(context, serverIP, serverPort, clientIP, clientPort, username);
        this.message = message;
    }

    /** the message's name */
    public String getCommand() {
        // A StringListPanel message, for instance, returns its identification string here.
        return message.getName();
    }

    public String getParameters() {
        return message.getParametersString();
    }

    /**
     * Any handler passed in must implement the nested Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(CommandReceivedEvent event);
    }
}
