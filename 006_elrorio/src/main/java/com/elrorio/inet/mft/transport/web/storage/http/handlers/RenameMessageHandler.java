package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.vfs.RenamePermissionCheck;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.RenameNotification;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.event.PermissionException;

public class RenameMessageHandler extends AbstractMessageHandler implements RenameMsg.Handler
{

    /**
     * Result keys for success, permission denied, any other failure, and a missing name.
     */
    private static final String SUCCESS_MSG = decode( toChars( "" ) );
    private static final String ERROR_ACCESS_DENIED = decode( toChars( "" ) );
    private static final String ERROR_IO = decode( toChars( "" ) );
    private static final String ERROR_EMPTY_FILENAME = decode( toChars( "" ) );

    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$RenameMsg;

    /**
     * Read by index: 0 names the list view, 1 is the message class name, and 2 is the option key.
     */
    private static final String[] STRINGS = { decode( toChars( "" ) ), decode( toChars( "" ) ),
            decode( toChars( "" ) ) };

    public void handle( final RequestEvent event )
    {
        Session session = event.getSession();
        // Loads the message class on first use, stores it under the option key, then binds it so
        // rename messages reach this instance.
        session.setOption( STRINGS[ 2 ],
                class$com$elrorio$inet$mft$transport$web$storage$http$messages$RenameMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$RenameMsg = class$( STRINGS[ 1 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$RenameMsg );
        session.bind( class$com$elrorio$inet$mft$transport$web$storage$http$messages$RenameMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$RenameMsg = class$( STRINGS[ 1 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$RenameMsg, this );
    }

    public void handle( final RenameMsg msg )
    {
        final Session session = msg.getSession();
        final String existingName = msg.getSource();
        final String newName = msg.getDestination();

        final ResponseResult result = msg.getResult();

        // Only null names are rejected here. An empty source or destination is not caught by this
        // test and is passed on to rename.
        if( existingName == null || newName == null )
        {

            result.setErrorKey( ERROR_EMPTY_FILENAME );
            if( loopBreakFlag != 0 )
            {
                rename( session, existingName, newName, result );
            }
        } else
        {
            rename( session, existingName, newName, result );
        }
        // The view renders after either branch, so the listing is shown whatever key the result
        // now holds.
        createListView( STRINGS[ 0 ], msg ).render( msg.getRequest(), msg.getResponse() );
        msg.setHandled();
    }

    private void rename( final Session session, final String existingName, final String newName, final ResponseResult result )
    {
        try
        {
            // A PermissionException from the check sets access denied; any other Exception, from
            // resolve, the check or the rename, sets the I/O key. Throwables that are not
            // Exceptions are not caught here, so they leave handle before the view renders.
            final FileSystemSession vfs = getVFS( session );
            final FileEntry existingFile = vfs.resolve( existingName );
            final FileEntry newFile = vfs.resolve( newName );

            // The check sees both resolved entries and runs before rename, so a refused request
            // never reaches existingFile.rename.
            checkOperationPermission( session, existingFile, newFile );

            existingFile.rename( newFile );

            // The success key gets the names as sent, not the resolved paths. For source a.txt and
            // destination b.txt, the arguments are {a.txt, b.txt}.
            result.setSuccessKey( SUCCESS_MSG, new String[] { existingName, newName } );

            // Built and published only after the rename and the success key. If publish throws,
            // the catch below also sets the I/O error key on the result.
            final RenameNotification event = new RenameNotification( session, getAccount( session ), existingFile, newFile, true );

            event.publish();
        } catch( PermissionException e )
        {
            result.setErrorKey( ERROR_ACCESS_DENIED );
        } catch( Exception e )
        {
            result.setErrorKey( ERROR_IO );
        }
    }

    protected void checkOperationPermission( final Session session, final FileEntry existingFile,
                                             final FileEntry newFile )
            throws PermissionException
    {
        // Builds a check from the session, the account, and the source and destination entries;
        // check() throws PermissionException to refuse.
        final RenamePermissionCheck event = new RenamePermissionCheck( session, getAccount( session ), existingFile, newFile );
        event.check();
    }

    // Resolves a class by name for the cached class fields.
    static Class class$( final String name )
    {
        try
        {
            return Class.forName( name );
        } catch( ClassNotFoundException e )
        {
            // Wraps the lookup failure in an Error and keeps the cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
        }
    }

    // First step of turning a stored string constant back into text.
    private static char[] toChars( final String value )
    {
        final char[] chars = value.toCharArray();
        if( chars.length == 1 )
        {
            // Only a one-character input is XORed with 0x5d here; longer arrays pass through as
            // copied.
            chars[ 0 ] ^= 0x5d;
        }
        return chars;
    }

    // Second step: applies the repeating key and returns the interned text.
    private static String decode( final char[] chars )
    {
        for( int i = 0; i < chars.length; i++ )
        {
            final int key;
            // The key repeats every five characters. For example, i = 5 wraps to case 0 and uses
            // 27, and i = 7 uses 120.
            switch( i % 5 )
            {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[ i ] = (char)( chars[ i ] ^ key );
        }
        return new String( chars ).intern();
    }
}
