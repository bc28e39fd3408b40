/*
 * Switches the terminal's character set to the SpecialGraphic instance, ignoring any parameters,
 * through one shared instance; send always emits CANONICAL_FORM. Nothing in this class restores
 * the previous set.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class GMCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "";

    public static GMCommand getInstance()
    {
        return instance;
    }

    private static final GMCommand instance = new GMCommand();

    private GMCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        terminal.setCharSet( SpecialGraphic.getInstance() );
    }

    public void send(int[] params, Terminal terminal)
    {
        terminal.send( CANONICAL_FORM );
    }
}
