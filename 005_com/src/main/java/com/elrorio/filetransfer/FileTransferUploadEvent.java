package com.elrorio.filetransfer;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that contains information about an upload operation.
 *
 * @see FileTransferListener#upload
 */
public class FileTransferUploadEvent extends FileTransferEvent {
    /**
     * Filename of the uploaded file.
     */
    private final String filename;

    /**
     * Uploaded file's destination path.
     */
    private final String path;

    /**
     * File's local path.
     */
    private final String localPath;

    /**
     * Size of the uploaded file.
     */
    private final long size;

    /**
     * Time of the upload event.
     */
    private final long time;

    private final Map<String, Object> attributes;

    /**
     * Constructs a new file transfer upload event.
     * <p/>
     * An upload event identifies the name and path of the uploaded file.
     *
     * @param description the file transfer that caused this event to fire
     * @param filename    filename of the file that was uploaded
     * @param path        the path where the file was placed
     * @param localPath   the local path that the file came from
     * @param size        the size of the file
     * @param time        the time of the upload event
     * @param attributes  the transfer-specific attributes to set
     * @see #getFilename()
     * @see #getPath()
     * @see #getLocalPath()
     * @see #getSize()
     * @see #getTime()
     * @see #attributeFor(String)
     * @see #attributeFor(String, Object)
     */
    public FileTransferUploadEvent( FileTransfer description, String filename, String path, String localPath,
                                    long size, long time, Map<String, Object> attributes ) {
        super( description );
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
        this.attributes = attributes;
    }

    /**
     * Constructs a new file transfer upload event with no transfer attributes.
     */
    public FileTransferUploadEvent( FileTransfer description, String filename, String path, String localPath,
                                    long size, long time ) {
        this( description, filename, path, localPath, size, time, new HashMap<String, Object>() );
    }

    /**
     * Returns the name of the uploaded file.
     *
     * @return uploaded file name
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Returns the remote path where the file was placed.
     *
     * @return remote server path
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the local path that the file originated from.
     *
     * @return local path
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Returns the size of the uploaded file.
     *
     * @return uploaded file size
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns the time of the upload event.
     *
     * @return upload time
     */
    public long getTime() {
        return time;
    }

    /**
     * Return the value of the specified transfer attribute.
     *
     * @param name the attribute name
     * @return the attribute value, or null if the attribute does not exist
     */
    public Object attributeFor( String name ) {
        return attributes.get( name );
    }

    /**
     * Return the value of the specified transfer attribute.
     *
     * @param name         the attribute name
     * @param defaultValue a value to return if attribute doesn't exist
     * @return attribute value, or default if it not exist
     */
    public Object attributeFor( String name, Object defaultValue ) {
        Object attributeValue = attributeFor( name );
        return attributeValue != null ? attributeValue : defaultValue;
    }

    /**
     * Calls <code>listener.upload( this )</code>. Overrides <code>accept</code>
     * found in superclass.
     *
     * @param listener upload listener
     */
    @Override
    public void accept( FileTransferListener listener ) {
        listener.upload( this );

    }

    /**
     * Returns a human-readable representation of the event.
     *
     * @return a human-readable representation of the event
     */
    @Override
    public String toString() {
        return strings[5] +
                filename + '\'' +
                strings[3] +
                path + '\'' +
                strings[0] +
                localPath + '\'' +
                strings[4] +
                size +
                strings[2] +
                time +
                strings[1] +
                attributes +
                '}';
    }

    private static final String[] strings;

    // decodes the obfuscated string table, stored in two packed parts with different keys
    static {
        String[] decoded = new String[ 6 ];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\r';
        int position = -1;
        int key = 61;
        boolean secondPart = false;
        while ( true ) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + segmentLength, packed.length())).toCharArray();
            for ( int i = 0; i < chars.length; i++ ) {
                int mask;
                switch ( i % 7 ) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[ i ] = ( char ) ( chars[ i ] ^ ( key ^ mask ) );
            }
            decoded[ index++ ] = new String( chars ).intern();
            if ( ( position += segmentLength ) < packedLength ) {
                segmentLength = packed.charAt( position );
                continue;
            }
            if ( secondPart ) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0007';
            position = -1;
            key = 97;
            secondPart = true;
        }
        strings = decoded;
    }
}
