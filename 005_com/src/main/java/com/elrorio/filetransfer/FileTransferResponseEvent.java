package com.elrorio.filetransfer;

/**
 * A class that describes the response of the server.
 *
 * @see FileTransferListener#responseReceived
 */
public class FileTransferResponseEvent extends FileTransferEvent {

    /**
     * Response from the server.
     */
    private final String response;

    /**
     * Constructs a new file transfer response event.
     *
     * @param description the file transfer that caused this event to fire
     * @param response    the response received from the server
     * @see #getResponse()
     */
    public FileTransferResponseEvent( FileTransfer description, String response ) {
        super( description );
        this.response = response;
    }

    /**
     * Returns the response that was used to create this object.
     *
     * @return server response
     */
    public String getResponse() {
        return response;
    }

    /**
     * Calls <code>listener.responseReceived( this )</code>.
     * Overrides <code>accept</code> in superclass.
     *
     * @param listener response listener
     */
    @Override
    public void accept( FileTransferListener listener ) {
        listener.responseReceived( this );
    }

    /**
     * Returns a human-readable representation of the event.
     *
     * @return a human-readable representation of the event
     */
    @Override
    public String toString() {
        return prefix + response + '\'' + '}';
    }

    private static final String prefix;

    // decodes the obfuscated prefix string
    static {
        char[] chars = "".toCharArray();
        for ( int i = 0; i < chars.length; i++ ) {
            int mask;
            switch ( i % 7 ) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 35;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 103;
                    break;
                default:
                    mask = 42;
                    break;
            }
            chars[ i ] = ( char ) ( chars[ i ] ^ ( 86 ^ mask ) );
        }
        prefix = new String( chars ).intern();
    }
}
