/*
 * Calls the cursor's scrollUp and then its moveHome, ignoring any parameters, through one shared
 * instance; send always emits CANONICAL_FORM.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class NELCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "";

    public static NELCommand getInstance()
    {
        return instance;
    }

    private static final NELCommand instance = new NELCommand();

    private NELCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        cursor.scrollUp();
        // This call is what sets this command apart from INDCommand, which performs only the
        // scrollUp.
        cursor.moveHome();
    }

    public void send(int[] params, Terminal terminal)
    {
        terminal.send( CANONICAL_FORM );
    }
}
