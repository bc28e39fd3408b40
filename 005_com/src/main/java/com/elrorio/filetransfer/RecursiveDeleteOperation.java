/*
 * Deletes a remote directory tree over a FileTransfer, connecting first if the transfer is not
 * connected. deleteRecursively changes into a directory, deletes each listed regular file, and
 * recurses into each subdirectory except "." and the name held in skippedEntryName. It then
 * returns to the directory it started from and removes the now emptied directory. Names from the
 * listing are used relative to the current directory, so the walk depends on each level restoring
 * the directory it entered from.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.ArgChecks;

import java.util.Enumeration;

@SuppressWarnings( "unchecked" )
public class RecursiveDeleteOperation implements FileTransferOperation {

    private final String path;

    /**
     * Assigned by applyTo before any private helper runs; the helpers read it instead of taking it
     * as a parameter.
     */
    private FileTransfer transfer;

    public RecursiveDeleteOperation( String path ) {
        ArgChecks.checkNotNull( ( Object ) path );
        this.path = path;
    }

    @Override
    public RecursiveDeleteOperation applyTo( FileTransfer transfer ) throws FileTransferException {
        ArgChecks.checkNotNull( transfer );
        this.transfer = transfer;
        connectIfNeeded();
        deleteRecursively( path );
        return this;
    }

    private void connectIfNeeded() throws FileTransferException {
        if ( !transfer.isConnected() ) {
            transfer.connect();
        }
    }

    /**
     * Depth first: starting in /root with path "a" holding b/f.txt, it enters a, enters b, deletes
     * f.txt, returns to a and deletes b, then returns to /root and deletes a.
     */
    private void deleteRecursively( String currentDir ) throws FileTransferException {
        // Remembered so the parent can be made current again before currentDir is removed, since
        // the directory is deleted from its parent.
        String originalDir = transfer.getDir();
        transfer.setDir( currentDir );

        Enumeration<FileTransferRemoteFile> listing = transfer.getDirListing();
        while ( listing.hasMoreElements() ) {
            FileTransferRemoteFile file = listing.nextElement();
            String filename = file.getFilename();
            boolean isDirectory = file.isDirectory();

            // skip special directory entries
            if ( isDirectory && ( skippedEntryName.equals( filename ) || ".".equals( filename ) ) ) {
                continue;
            }

            if ( isDirectory ) { // subdirectory
                // filename is relative to currentDir, which is current at this point; the
                // recursive call ends back in currentDir, so later entries still resolve
                // correctly.
                deleteRecursively( filename );
            } else { // regular file
                transfer.deleteFile( filename );
            }
        }

        transfer.setDir( originalDir );
        // currentDir is resolved against originalDir here, the same directory it was entered from.
        transfer.deleteDir( currentDir );
    }

    private static final String skippedEntryName;

    // decodes the obfuscated entry name
    static {
        char[] chars = "".toCharArray();
        for ( int i = 0; i < chars.length; i++ ) {
            int mask;
            switch ( i % 7 ) {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 111;
                    break;
                case 5:
                    mask = 53;
                    break;
                default:
                    mask = 109;
                    break;
            }
            // Each character is XORed with 62 combined with a mask chosen by its position modulo
            // 7.
            chars[ i ] = ( char ) ( chars[ i ] ^ ( 62 ^ mask ) );
        }
        skippedEntryName = new String( chars ).intern();
    }
}
