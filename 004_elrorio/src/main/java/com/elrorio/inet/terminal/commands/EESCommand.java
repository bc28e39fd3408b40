/*
 * Passes the screen's maximum row and column to Screen.erase, the same call EDCommand makes for
 * mode 0, ignoring any parameters. One shared instance is used, and send always emits
 * CANONICAL_FORM.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EESCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "";

    public static EESCommand getInstance()
    {
        return instance;
    }

    private static final EESCommand instance = new EESCommand();

    private EESCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        Screen screen = terminal.getScreen();
        screen.erase( screen.getMaxRow(), screen.getMaxCol() );
    }

    public void send(int[] params, Terminal terminal)
    {
        terminal.send( CANONICAL_FORM );
    }
}
