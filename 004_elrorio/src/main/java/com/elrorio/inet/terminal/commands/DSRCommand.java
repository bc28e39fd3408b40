/*
 * Handles a parameterised command through one shared instance. execute passes each parameter to
 * dispatch: code 5 is answered with the first stored sequence, and code 6 is handed to
 * CPRCommand's send with no parameters. send builds the outgoing form from the second stored
 * sequence, the parameters joined by semicolons, and a trailing 'n'. Both loops check
 * RICommand.flag after each parameter and stop once it is non-zero.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class DSRCommand implements ControlCommand
{
    public static final String CANONICAL_FORM = "";
    /**
     * Index 0 is the reply sent for code 5; index 1 is the text that send starts its buffer with.
     */
    private static final String[] sequences = new String[] {"", ""};

    public static DSRCommand getInstance()
    {
        return instance;
    }

    private static final DSRCommand instance = new DSRCommand();

    private DSRCommand()
    {
    }

    public void execute(int[] params, Terminal terminal)
    {
        if( params == null )
        {
            return;
        }
        if( params.length <= 0 )
        {
            return;
        }
        // Parameters are handled in order, so {5, 6} sends the code-5 reply before CPRCommand's
        // output.
        for( int i = 0; i < params.length; i++ )
        {
            int command = params[i];
            dispatch( command, terminal );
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
            return;
        }
        StringBuffer buffer = new StringBuffer( sequences[1] );
        for( int i = 0; i < params.length; i++ )
        {
            buffer.append( params[i] );
            if( RICommand.flag != 0 )
            {
                break;
            }
            // The separator goes only between values, so {5, 6} yields the prefix followed by
            // "5;6n".
            if( i < params.length - 1 )
            {
                buffer.append( ';' );
            }
        }
        buffer.append( 'n' );
        terminal.send( buffer.toString() );
    }

    private void dispatch(int command, Terminal terminal)
    {
        // Codes other than 5 and 6 are ignored without any reply.
        switch( command )
        {
            case 5:
                terminal.send( sequences[0] );
                break;
            case 6:
                CPRCommand.getInstance().send( null, terminal );
                break;
        }
    }
}
