/*
 * Erases parts of the cursor's current line according to mode parameters, through one shared
 * instance. execute applies each mode in order through eraseLine, uses mode 0 when no parameters
 * are given, and stops once RICommand.flag is non-zero. send emits CANONICAL_FORM when there are
 * no parameters. Otherwise it emits the prefix, the semicolon-joined parameters and a trailing
 * 'K'.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class ELCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "";
    private static final String prefix = "";

    public static ELCommand getInstance()
    {
        return instance;
    }

    private static final ELCommand instance = new ELCommand();

    private ELCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        if( params == null || params.length == 0 )
        {
            eraseLine( 0, terminal );
            return;
        }
        for( int i = 0; i < params.length; i++ )
        {
            int mode = params[i];
            eraseLine( mode, terminal );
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
                // For example, {1} produces the prefix plus "1K", and {0, 2} produces the prefix
                // plus "0;2K".
                if( i < params.length - 1 )
                {
                    buffer.append( ';' );
                }
            }
            buffer.append( 'K' );
            terminal.send( buffer.toString() );
        }
    }

    private void eraseLine(int mode, Terminal terminal)
    {
        Screen screen = terminal.getScreen();
        // Both bounds are read again on every call, not once per execute.
        int cursor = screen.getCursor().column();
        int end = screen.getMaxCol();
        // Mode 2 spans column 1 to the last column, mode 1 spans column 1 to the cursor, and mode
        // 0 spans the cursor to the last column; other modes do nothing. With the cursor at column
        // 10 and a maximum column of 80, mode 1 passes (1, 10) and mode 0 passes (10, 80).
        switch( mode )
        {
            case 2:
                screen.eraseLine( 1, end );
                break;
            case 1:
                screen.eraseLine( 1, cursor );
                break;
            case 0:
                screen.eraseLine( cursor, end );
                break;
        }
    }
}
