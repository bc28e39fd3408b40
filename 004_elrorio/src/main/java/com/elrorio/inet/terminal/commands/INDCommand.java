/*
 * Calls the cursor's scrollUp, ignoring any parameters, via one shared instance; send always emits
 * CANONICAL_FORM. NELCommand performs the same step and then moves the cursor home.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class INDCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "";

    public static INDCommand getInstance()
    {
        return instance;
    }

    private static final INDCommand instance = new INDCommand();

    private INDCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        terminal.getScreen().getCursor().scrollUp();
    }

    public void send(int[] params, Terminal terminal)
    {
        terminal.send( CANONICAL_FORM );
    }
}
