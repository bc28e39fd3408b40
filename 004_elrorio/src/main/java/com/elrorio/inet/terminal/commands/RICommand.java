/*
 * Calls the cursor's scrollDown, the counterpart of INDCommand's scrollUp, ignoring any
 * parameters; send always emits CANONICAL_FORM. The class also holds the static flag read after
 * each step by the loops in DSRCommand, EDCommand, ELCommand and HTCommand. Because the flag is
 * static, every terminal and command sees the same value.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class RICommand implements ControlCommand
{
    // shared flag checked by the command loops; a non-zero value stops them early
    public static int flag = 0;

    public static final String CANONICAL_FORM = "";

    public static RICommand getInstance()
    {
        return instance;
    }

    private static final RICommand instance = new RICommand();

    private RICommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        terminal.getScreen().getCursor().scrollDown();
    }

    public void send(int[] params, Terminal terminal)
    {
        terminal.send( CANONICAL_FORM );
    }
}
