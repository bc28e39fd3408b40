/*
 * Marks the cell under the cursor as a tab stop, ignoring any parameters, via one shared instance.
 * HTCommand halts on such cells, and send always emits CANONICAL_FORM.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class HTSCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "";

    public static HTSCommand getInstance()
    {
        return instance;
    }

    private static final HTSCommand instance = new HTSCommand();

    private HTSCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        terminal.getScreen().getCursor().getCell().setTabstop( true );
    }

    public void send(int[] params, Terminal terminal)
    {
        terminal.send( CANONICAL_FORM );
    }
}
