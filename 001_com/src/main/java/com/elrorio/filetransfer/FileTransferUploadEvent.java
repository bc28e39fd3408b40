package com.elrorio.filetransfer;

/**
 * Notification of a file upload.
 *
 */
public class FileTransferUploadEvent
    extends FileTransferEvent
{

    private String filename;
    private String path;
    private long size;
    private long time;
    private static String[] parts;

    // Decodes the separator strings used by toString().
    static
    {
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[4];
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 90;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 82;
                        break;
                    default:
                        key = 26;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        parts = decoded;
    }

    /**
     * Constructor.
     *
     * @param source the object on which the Event initially occurred.
     * @param filename filename of the uploaded file.
     * @param path path to the uploaded file.
     * @param size filesize of the uploaded file.
     * @param time time of the upload.
     */
    public FileTransferUploadEvent(Object source, String filename, String path, long size, long time)
    {
        super(source);
        this.filename = filename;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    /**
     * Returns the filename of the uploaded file.
     *
     * @return The filename of the uploaded file.
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Returns the path to the uploaded file.
     *
     * @return The path to the uploaded file.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Returns the filesize of the uploaded file.
     *
     * @return The filesize of the uploaded file.
     */
    public long getSize()
    {
        return size;
    }

    /**
     * Returns the time of the upload.
     *
     * @return The time of the upload.
     */
    public long getTime()
    {
        return time;
    }

    /**
     * Accepts the visiting {@link FileTransferListener}.
     *
     * @param listener The visiting FileTransferListener.
     */
    public void accept(FileTransferListener listener) {
        if (listener != null)
            listener.upload(this);
    }

    /**
     * Returns a string representation of this event.
     *
     * @return A string representation of this event.
     */
     @Override
     public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(parts[3]);
        sb.append(filename);
        sb.append(parts[2]);
        sb.append(size);
        sb.append(parts[1]);
        sb.append(time);
        sb.append(parts[0]);
        sb.append(path);
        return sb.toString();
     }
}
