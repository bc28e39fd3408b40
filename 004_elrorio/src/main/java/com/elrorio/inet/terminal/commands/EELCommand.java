/*
 * Erases the cursor's line from the cursor's column through the last column, ignoring any
 * parameters, via one shared instance; send always emits CANONICAL_FORM.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EELCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "";

    public static EELCommand getInstance()
    {
        return instance;
    }

    private static final EELCommand instance = new EELCommand();

    private EELCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        Screen screen = terminal.getScreen();
        int start = screen.getCursor().column();
        int end = screen.getMaxCol();
        // This is the same range that ELCommand uses for its mode 0.
        screen.eraseLine( start, end );
    }

    public void send(int[] params, Terminal terminal)
    {
        terminal.send( CANONICAL_FORM );
    }
}
