/*
 * Erases parts of the screen according to mode parameters, through one shared instance. execute
 * applies each mode in order through eraseDisplay, treats a null or empty list as a single mode 0,
 * and stops early once RICommand.flag is non-zero. send emits CANONICAL_FORM when there are no
 * parameters. Otherwise it emits the prefix, the semicolon-joined parameters and a trailing 'J'.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EDCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "";
    private static final String prefix = "";

    public static EDCommand getInstance()
    {
        return instance;
    }

    private static final EDCommand instance = new EDCommand();

    private EDCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        if( params == null || params.length == 0 )
        {
            eraseDisplay( 0, terminal );
            return;
        }
        for( int i = 0; i < params.length; i++ )
        {
            int mode = params[i];
            eraseDisplay( mode, terminal );
            if( RICommand.flag != 0 )
            {
                break;
            }
        }
    }

    public void send(int[] params, Terminal terminal)
    {
        if( params == null || params.length == 0 )
        {
            terminal.send( CANONICAL_FORM );
        }
        else
        {
            StringBuffer buffer = new StringBuffer( prefix );
            for( int i = 0; i < params.length; i++ )
            {
                buffer.append( params[i] );
                if( RICommand.flag != 0 )
                {
                    break;
                }
                // For example, {0, 2} produces the prefix followed by "0;2J".
                if( i < params.length - 1 )
                {
                    buffer.append( ';' );
                }
            }
            buffer.append( 'J' );
            terminal.send( buffer.toString() );
        }
    }

    private void eraseDisplay(int mode, Terminal terminal)
    {
        Screen screen = terminal.getScreen();
        // Mode 2 uses the no-argument erase. Mode 1 passes (1, 1) to erase(row, col), and mode 0
        // passes (getMaxRow(), getMaxCol()). Any other mode changes nothing.
        switch( mode )
        {
            case 2:
                screen.erase();
                break;
            case 1:
                screen.erase( 1, 1 );
                break;
            case 0:
                screen.erase( screen.getMaxRow(), screen.getMaxCol() );
                break;
        }
    }
}
