package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.command.Command;

/**
 * One command of the console client: its key word, its description for help, the command class it makes
 * and the parameter it carries.
 */
public interface CommandDescriptor {

    String getKey();

    String getDescription();

    Class getCommandClass();

    /**
     * Gives back the parameter text carried by a command of this kind.
     */
    String getParameter(Command command);

    /**
     * SessionState.read maps an IllegalArgumentException here to a ParameterizedCommand.
     */
    Command createCommand(Session session, String parameter);
}
