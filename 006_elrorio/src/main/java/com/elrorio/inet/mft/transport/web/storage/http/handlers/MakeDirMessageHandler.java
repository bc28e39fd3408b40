package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.vfs.DirectoryDeleteEvent2;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.util.event.PermissionException;

public class MakeDirMessageHandler extends AbstractMessageHandler implements MakeDirMsg.Handler
{

    /**
     * Message keys written into ResponseResult: one for each failure kind (permission, empty name,
     * any other error) and one for success.
     */
    private static final String ERROR_ACCESS_DENIED = decode( toChars( "" ) );
    private static final String ERROR_EMPTY_DIR_NAME = decode( toChars( "" ) );
    private static final String ERROR_IO = decode( toChars( "" ) );
    private static final String SUCCESS_MSG = decode( toChars( "" ) );

    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$MakeDirMsg;

    /**
     * Read by index: 1 is the option key, 2 is the message class name, and 0 is the name passed to
     * createListView.
     */
    private static final String[] STRINGS = { decode( toChars( "" ) ), decode( toChars( "" ) ),
            decode( toChars( "" ) ) };

    public void handle( final RequestEvent event )
    {
        Session session = event.getSession();
        // Loads and caches the message class on first use, stores it as a session option, then
        // binds it so this instance receives make-dir messages.
        session.setOption( STRINGS[ 1 ],
                class$com$elrorio$inet$mft$transport$web$storage$http$messages$MakeDirMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$MakeDirMsg = class$( STRINGS[ 2 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$MakeDirMsg );
        session.bind( class$com$elrorio$inet$mft$transport$web$storage$http$messages$MakeDirMsg == null
                ? ( class$com$elrorio$inet$mft$transport$web$storage$http$messages$MakeDirMsg = class$( STRINGS[ 2 ] ) )
                : class$com$elrorio$inet$mft$transport$web$storage$http$messages$MakeDirMsg, this );
    }

    public void handle( final MakeDirMsg msg )
    {

        final Session session = msg.getSession();
        final String path = msg.getPath();

        final ResponseResult result = msg.getResult();

        // A null or zero-length path gets the empty-name key. For example, a path of length 0
        // takes this branch and skips the normal call to makeDirectory.
        if( path == null || path.length() == 0 )
        {

            result.setErrorKey( ERROR_EMPTY_DIR_NAME );
            if( loopBreakFlag != 0 )
            {
                makeDirectory( session, path, result );
            }
        } else
        {
            makeDirectory( session, path, result );
        }
        // The list view renders on both success and failure, so the listing is always shown with
        // whatever key the result now holds.
        createListView( STRINGS[ 0 ], msg ).render( msg.getRequest(), msg.getResponse() );
        msg.setHandled();

    }

    private void makeDirectory( final Session session, final String path, final ResponseResult result )
    {
        try
        {
            // Any step here can throw. A PermissionException from the check goes to the
            // access-denied branch, and any other Throwable, including failures in resolve or
            // createDirectory, sets the I/O error key.
            final FileSystemSession vfs = getVFS( session );
            final FileEntry fileEntry = vfs.resolve( path );
            // The check runs before createDirectory, so a refused request returns before the
            // directory is created.
            checkOperationPermission( session, fileEntry );
            fileEntry.createDirectory();

            // The success key takes the resolved entry's path as its single argument.
            result.setKey( SUCCESS_MSG, new String[] { fileEntry.getPath() }, true );

            final DirectoryDeleteEvent2 event = new DirectoryDeleteEvent2( session, getAccount( session ), fileEntry, true );
            event.fire();

        } catch( PermissionException e )
        {
            result.setErrorKey( ERROR_ACCESS_DENIED );
        } catch( Throwable e )
        {
            result.setErrorKey( ERROR_IO );
        }
    }

    protected void checkOperationPermission( final Session session, final FileEntry fileEntry )
            throws PermissionException
    {
        // Builds a check from the session, the session's account and the target entry. A
        // PermissionException thrown by check() is turned into the access-denied key by
        // makeDirectory.
        final CreateDirectoryPermissionCheck event =
                new CreateDirectoryPermissionCheck( session, getAccount( session ), fileEntry );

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
            // Wraps the checked exception in an Error and keeps the original as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
        }
    }

    // First step of turning a stored string constant back into text.
    private static char[] toChars( final String value )
    {
        final char[] chars = value.toCharArray();
        if( chars.length == 1 )
        {
            // Single-character inputs are first XORed with 0xb. The array is a fresh copy, so
            // changing it leaves the source string intact.
            chars[ 0 ] ^= 0xb;
        }
        return chars;
    }

    // Second step: applies the repeating key and returns the interned text.
    private static String decode( final char[] chars )
    {
        for( int i = 0; i < chars.length; i++ )
        {
            final int key;
            // Position i picks its key by i % 5. For example, i = 3 uses 109, and i = 8 also gives
            // 8 % 5 = 3 and uses 109.
            switch( i % 5 )
            {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[ i ] = (char)( chars[ i ] ^ key );
        }
        return new String( chars ).intern();
    }

}
