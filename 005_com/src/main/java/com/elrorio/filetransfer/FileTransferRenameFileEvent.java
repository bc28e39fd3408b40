package com.elrorio.filetransfer;

/**
 * A class that describes how to rename a file.
 *
 * @see FileTransferListener#renameFile ( FileTransferRenameFileEvent )
 */
public class FileTransferRenameFileEvent extends FileTransferEvent {
    /**
     * Older file path for rename operation.
     */
    private final String oldFile;

    /**
     * New file path for rename operation.
     */
    private final String newFile;

    /**
     * Path of the rename operation.
     */
    private final String path;

    /**
     * Constructs a new file transfer rename file event.
     *
     * @param description the file transfer that caused this event to fire
     * @param oldFile     the path to the file to be renamed
     * @param newFile     the path to where the file is renamed
     * @param path        the path of the rename operation
     * @see #getOldFile()
     * @see #getNewFile()
     * @see #getPath()
     */
    public FileTransferRenameFileEvent( FileTransfer description, String oldFile, String newFile, String path ) {
        super( description );
        this.oldFile = oldFile;
        this.newFile = newFile;
        this.path = path;
    }

    /**
     * Returns the full path to the original file.
     * <p/>
     * If FTP rename file command is <code>rename old.txt new.txt</code>, then the old file string
     * will be <code>old.txt</code>.
     *
     * @return old path
     */
    public String getOldFile() {
        return oldFile;
    }

    /**
     * Returns the destination file.
     * <p/>
     * If the FTP rename file command is <code>rename old.txt new.txt</code>, then the new
     * file string will be <code>new.txt</code>.
     *
     * @return new path
     */
    public String getNewFile() {
        return newFile;
    }

    /**
     * Returns the path of the rename operation.
     *
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * Calls <code>listener.renameFile( this )</code>. Overrides <code>accept</code> found in superclass.
     *
     * @param listener RenameFile listener
     */
    @Override
    public void accept( FileTransferListener listener ) {
        listener.renameFile( this );

    }

    /**
     * Returns a human-readable representation of the event.
     *
     * @return a human-readable representation of the event
     */
    @Override
    public String toString() {
        return strings[0] +
                oldFile + '\'' +
                strings[1] +
                newFile + '\'' +
                strings[2] +
                path + '\'' +
                '}';
    }

    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[ 3 ];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '&';
        int position = -1;
        while ( true ) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + segmentLength, packed.length())).toCharArray();
            for ( int i = 0; i < chars.length; i++ ) {
                int mask;
                switch ( i % 7 ) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[ i ] = ( char ) ( chars[ i ] ^ ( 99 ^ mask ) );
            }
            decoded[ index++ ] = new String( chars ).intern();
            if ( ( position += segmentLength ) >= packedLength ) {
                break;
            }
            segmentLength = packed.charAt( position );
        }
        strings = decoded;
    }
}
