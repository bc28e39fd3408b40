package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadPreparingView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.PrepareUploadMsg;

public class PrepareUploadMessageHandler extends AbstractMessageHandler implements PrepareUploadMsg.Handler
{

    /**
     * Cached classes for the message and for AuthToken. Both stay null until class$ loads them
     * from a name in STRINGS.
     */
    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$PrepareUploadMsg;
    static Class class$com$elrorio$inet$mft$transport$web$tokens$AuthToken;

    /**
     * Read by index: 0 is the message class name, 1 is the option key, and 2 is the token class
     * name.
     */
    private static final String[] STRINGS = { decode( toChars( "" ) ),
            decode( toChars( "" ) ), decode( toChars( "" ) ) };

    public void handle( final RequestEvent event )
    {
        final Session session = event.getSession();
        // Loads the message class on first use, stores it under the option key, then binds it so
        // PrepareUploadMsg instances reach this handler.
        session.setOption( STRINGS[ 1 ],
                class$com$elrorio$inet$mft$transport$web$storage$http$messages$PrepareUploadMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$PrepareUploadMsg = class$( STRINGS[ 0 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$PrepareUploadMsg );
        session.bind( class$com$elrorio$inet$mft$transport$web$storage$http$messages$PrepareUploadMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$PrepareUploadMsg = class$( STRINGS[ 0 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$PrepareUploadMsg, this );
    }

    public void handle( final PrepareUploadMsg msg )
    {
        final boolean isAuthenticated = isAuthenticated( msg.getRequestContext() );

        // Only the choice of view depends on authentication. A missing token produces the error
        // view rather than an exception, and both paths render and mark the message handled the
        // same way.
        final View view = isAuthenticated ? new UploadPreparingView()
                : new UploadErrorView();

        view.render( msg.getRequest(), msg.getResponse() );
        msg.setHandled();
    }

    private boolean isAuthenticated( final RequestContext requestContext )
    {
        // Looks up a session attribute named after the AuthToken class's fully qualified name,
        // taken from getName(). Any non-null value counts as authenticated, whatever its type or
        // content.
        return requestContext.getRequest().getSession()
                .getAttribute( ( class$com$elrorio$inet$mft$transport$web$tokens$AuthToken == null
                ? ( class$com$elrorio$inet$mft$transport$web$tokens$AuthToken = class$( STRINGS[ 2 ] ) )
                : class$com$elrorio$inet$mft$transport$web$tokens$AuthToken ).getName() ) != null;
    }

    // Resolves a class by name for the cached class fields.
    static Class class$( final String name )
    {
        try
        {
            // Loads the class with Class.forName, so names must be fully qualified.
            return Class.forName( name );
        } catch( ClassNotFoundException e )
        {
            // The ClassNotFoundException is kept as the cause of the thrown Error.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
        }
    }

    // First step of turning a stored string constant back into text.
    private static char[] toChars( final String value )
    {
        // Only a one-character input gets the extra XOR with 0x5e. The copy from toCharArray is
        // what decode later changes in place.
        final char[] chars = value.toCharArray();
        if( chars.length == 1 )
        {
            chars[ 0 ] ^= 0x5e;
        }
        return chars;
    }

    // Second step: applies the repeating key and returns the interned text.
    private static String decode( final char[] chars )
    {
        for( int i = 0; i < chars.length; i++ )
        {
            final int key;
            // The key depends on i % 5. For example, i = 6 gives 1 and uses 42, and i = 4 takes
            // the default and uses 94.
            switch( i % 5 )
            {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[ i ] = (char)( chars[ i ] ^ key );
        }
        // Interned, so repeated constants share one instance.
        return new String( chars ).intern();
    }

}
