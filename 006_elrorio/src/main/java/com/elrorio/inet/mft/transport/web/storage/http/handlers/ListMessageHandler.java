/*
 * Registers this handler with a session for list and refresh messages, and answers each list
 * message by rendering a list view. handle(RequestEvent) must run first. It stores each message
 * class as a session option and binds the class to this instance, loading each class into a static
 * field the first time it is needed. handle(ListMsg) then builds a view through createListView
 * under a constant name, renders it to the message's request and response, and marks the message
 * handled. The string constants are built when the class initialises, each by calling toChars and
 * then decode.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;

public class ListMessageHandler extends AbstractMessageHandler implements ListMsg.Handler
{

    /**
     * Cached message classes. Each stays null until the first registration loads it through class$
     * from a class name in STRINGS; every later use reuses the stored Class.
     */
    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg;
    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg;

    /**
     * Built once when the class initialises, each entry through toChars and then decode. Code
     * reads them by index: 1 and 0 are option keys, 3 and 2 are class names, and 4 is the view
     * name, so reordering the array changes what each call receives.
     */
    private static final String[] STRINGS = { decode( toChars( "" ) ), decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ),
            decode( toChars( "" ) ) };

    public void handle( final RequestEvent event )
    {
        Session session = event.getSession();
        // The list message class is registered in two ways: as a session option under one key, and
        // as a binding to this handler. The conditional loads and caches the class on first use,
        // so both calls get the same Class object.
        session.setOption( STRINGS[ 1 ],
                class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg = class$( STRINGS[ 3 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg );
        session.bind( class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg = class$( STRINGS[ 3 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg, this );
        // The refresh message class gets the same two-step registration and is bound to this same
        // instance.
        session.setOption( STRINGS[ 0 ],
                class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg = class$( STRINGS[ 2 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg );
        session.bind( class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg = class$( STRINGS[ 2 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg, this );
    }

    public void handle( final ListMsg msg )
    {
        // The view renders before the message is marked handled, so setHandled is reached only if
        // render returns without throwing.
        createListView( STRINGS[ 4 ], msg ).render( msg.getRequest(), msg.getResponse() );
        msg.setHandled();
    }

    // Resolves a class by name for the cached class fields.
    static Class class$( final String name )
    {
        try
        {
            return Class.forName( name );
        } catch( ClassNotFoundException e )
        {
            // A missing class becomes an Error instead of a checked exception, and the original
            // ClassNotFoundException is kept as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
        }
    }

    // First step of turning a stored string constant back into text.
    private static char[] toChars( final String value )
    {
        final char[] chars = value.toCharArray();
        // Only a one-character input gets this extra XOR with 0x2e; longer arrays pass through
        // unchanged. toCharArray returns a fresh copy, so decode can change it in place without
        // affecting the source string.
        if( chars.length == 1 )
        {
            chars[ 0 ] ^= 0x2e;
        }
        return chars;
    }

    // Second step: applies the repeating key and returns the interned text.
    private static String decode( final char[] chars )
    {
        for( int i = 0; i < chars.length; i++ )
        {
            final int key;
            // The key cycles through five values by position. For example, index 7 gives 7 % 5 = 2
            // and uses 127, and index 10 wraps to case 0 and uses 109.
            switch( i % 5 )
            {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[ i ] = (char)( chars[ i ] ^ key );
        }
        // Interning makes equal decoded strings share a single instance.
        return new String( chars ).intern();
    }

}
