package com.elrorio.inet.transfer;

import com.elrorio.inet.client.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

/**
 * Indicates current transfer progress.
 *
 */
public final class TransferProgressEvent extends AccessDeniedResponse {

    public static final int DIRECTION_DOWNLOAD = 0;

    public static final int DIRECTION_UPLOAD = 1;

    private final String name;
    private final long bytesTransferred;
    private final long totalBytes;
    private final int direction;

    private static final String messages = xorToString(toCharArrayPadded(""));

    /**
     * Create a new instance.
     *
     * @param session the producing session.
     * @param name the file name being transferred.
     * @param direction the direction of the transfer: {@link #DIRECTION_DOWNLOAD} or {@link #DIRECTION_UPLOAD}.
     * @param bytesTransferred as of the time this event is sent.
     * @param totalBytes of the file being transferred.
     */
    public TransferProgressEvent(final Session session, final String name, final int direction, final long bytesTransferred, final long totalBytes) {
        super(session);
        final boolean flag = AccessDeniedResponse.flag;

        Assert.notNull(name);
        Assert.inRangeInclusive(direction, DIRECTION_DOWNLOAD, DIRECTION_UPLOAD, TransferProgressEvent.messages + direction);

        this.name = name;
        this.bytesTransferred = bytesTransferred;
        this.totalBytes = totalBytes;
        this.direction = direction;
        if (flag) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * Returns the name of the file being transferred.
     *
     * @return the name of the file being transferred.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the number of Bytes transferred.
     *
     * @return the number of Bytes transferred.
     */
    public long getBytesTransferred() {
        return this.bytesTransferred;
    }

    /**
     * Returns the number of Bytes to be transferred (usually file size).
     *
     * @return the number of Bytes to be transferred (usually file size).
     */
    public long getTotalBytes() {
        return this.totalBytes;
    }

    /**
     * Returns the direction of the transfer ({@link #DIRECTION_DOWNLOAD} or {@link #DIRECTION_UPLOAD}).
     *
     * @return the direction of the transfer ({@link #DIRECTION_DOWNLOAD} or {@link #DIRECTION_UPLOAD}).
     */
    public int getDirection() {
        return this.direction;
    }

    public void dispatch(final TransferListener listener) {
        listener.progress(this);
    }

    private static char[] toCharArrayPadded(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x19;
        }
        return charArray;
    }

    private static String xorToString(final char[] array) {
        for (int i = 0, length = array.length; i < length; ++i) {
            final char c = array[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 25;
                    break;
            }
            array[i] = (char)(c ^ key);
        }
        return new String(array).intern();
    }

}
