package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.util.event.Event;

public class SwitchUiMessageHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler
{

    /**
     * Cached message class, null until class$ loads it from STRINGS[0].
     */
    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$SwitchUiMsg;

    /**
     * Read by index: 0 is the class name; 1 is the option key and is also used as a redirect
     * value; 2 is another redirect value; 4 is the redirect target; 3, 5, 6, 7 and 8 are the names
     * under which values are added to the view.
     */
    private static final String[] STRINGS = { decode( toChars( "" ) ),
            decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
            decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ) };

    public void handle( final RequestEvent event )
    {
        Session session = event.getSession();
        // Loads and caches the message class, stores it under the option key, then binds it so
        // SwitchUiMsg instances reach this handler.
        session.setOption( STRINGS[ 1 ],
                class$com$elrorio$inet$mft$transport$web$storage$http$messages$SwitchUiMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$SwitchUiMsg = class$( STRINGS[ 0 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$SwitchUiMsg );
        session.bind( class$com$elrorio$inet$mft$transport$web$storage$http$messages$SwitchUiMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$SwitchUiMsg = class$( STRINGS[ 0 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$SwitchUiMsg, this );
    }

    public void handle( final SwitchUiMsg msg )
    {
        // The token read here supplies the three values added to the redirect.
        AuthToken authToken = getAuthToken( msg.getRequest() );

        View view = new RedirectView( STRINGS[ 4 ] );

        view.addObject( STRINGS[ 5 ], authToken.getDomain());
        view.addObject( STRINGS[ 6 ], authToken.getUsername() );
        view.addObject( STRINGS[ 3 ], authToken.getPassword() );
        // STRINGS[1] serves both as the session option key and as this value, so changing that
        // constant changes both.
        view.addObject( STRINGS[ 7 ], STRINGS[ 1 ] );
        view.addObject( STRINGS[ 8 ], STRINGS[ 2 ] );
        // All values are added before render, so the redirect carries every one of them.
        view.render( msg.getRequest(), msg.getResponse() );
        msg.setHandled();
        if( Event.flag )
        {
            ++loopBreakFlag;
        }
    }

    // Resolves a class by name for the cached class fields.
    static Class class$( final String name )
    {
        try
        {
            return Class.forName( name );
        } catch( ClassNotFoundException e )
        {
            // The original ClassNotFoundException becomes the cause of the Error.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
        }
    }

    // First step of turning a stored string constant back into text.
    private static char[] toChars( final String value )
    {
        // Only a one-character input gets the extra XOR with 0x4b; the array is a fresh copy that
        // decode then changes.
        final char[] chars = value.toCharArray();
        if( chars.length == 1 )
        {
            chars[ 0 ] ^= 0x4b;
        }
        return chars;
    }

    // Second step: applies the repeating key and returns the interned text.
    private static String decode( final char[] chars )
    {
        for( int i = 0; i < chars.length; i++ )
        {
            final int key;
            // Position i uses key i % 5. For example, i = 2 uses 87, and i = 12 also gives 2 and
            // uses 87.
            switch( i % 5 )
            {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[ i ] = (char)( chars[ i ] ^ key );
        }
        // Interned so that equal constants share one String.
        return new String( chars ).intern();
    }

}
