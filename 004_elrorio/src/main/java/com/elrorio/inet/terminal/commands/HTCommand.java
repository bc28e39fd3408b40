/*
 * Moves the cursor right to the next cell marked as a tab stop, or to the maximum column if that
 * comes first, via one shared instance. send emits a tab character.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class HTCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "\t";

    public static HTCommand getInstance()
    {
        return instance;
    }

    private static final HTCommand instance = new HTCommand();

    private HTCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        Screen screen = terminal.getScreen();
        Screen.Cursor cursor = screen.getCursor();
        // The first step is taken unconditionally, so a tab stop on the starting cell is passed
        // over rather than matched.
        cursor.moveRight( 1 );
        // From column 3 with the next stop at column 9, the cursor moves to 4 and keeps stepping
        // until isStop sees column 9.
        while( !isStop( cursor, screen.getMaxCol() ) )
        {
            cursor.moveRight( 1 );
            if( RICommand.flag != 0 )
            {
                break;
            }
        }
    }

    public void send(int[] params, Terminal terminal)
    {
        terminal.send( CANONICAL_FORM );
    }

    private boolean isStop(Screen.Cursor cursor, int max)
    {
        return cursor.column() == max || cursor.getCell().isTabstop();
    }
}
