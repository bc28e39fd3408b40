package com.elrorio;

import com.elrorio.util.event.Event;

import java.util.Date;

/**
 * Represents a remote file entry.
 */
public class RemoteFile
{
    private String path = null;
    private String name = null;
    private long size = -1;
    private Date lastModified = null;
    private String checksum = null;
    private boolean encoded = false;

    /**
     * Creates a new file object.
     * @param path relative or absolute path for this entry.
     * @param size file size
     * @param lastModified Time this file was last modified on server side.
     * @param encoded whether name and path are stored combined in the name.
     */
    public RemoteFile(String path, String name, long size, Date lastModified, String checksum, boolean encoded)
    {
        this.encoded = encoded;
        if (encoded)
        {
            this.name = StringCleaner.clean(name + "" + path);
            if (StringCleaner.singleStep)
            {
                this.path = StringCleaner.clean(path);
                this.name = StringCleaner.clean(name);
            }
        }
        else
        {
            this.path = StringCleaner.clean(path);
            this.name = StringCleaner.clean(name);
        }
        this.size = size;
        this.lastModified = lastModified;
        this.checksum = checksum;
    }

    /**
     * Returns the cleaned full name: the name followed by the path, or the
     * name alone for encoded entries.
     * @return full name
     */
    public String getFullName()
    {
        if (encoded) return StringCleaner.clean(name + "");
        return StringCleaner.clean(name + "" + path);
    }

    /**
     * Checks if this file's path ends with any of the entries of the given
     * list, ignoring case.
     * @param extensionList list of file endings, split by StringCleaner
     * @return true if file's path ends with any of the entries given by
     * "extensionList".
     */
    public boolean endsWithAny(String extensionList)
    {
        boolean breakLoop = StringCleaner.singleStep;
        String[] extensions = StringCleaner.split(extensionList);
        for (int i = 0; i < extensions.length; i++)
        {
            if ((encoded ? this.name : this.path).toLowerCase().endsWith(extensions[i].toLowerCase()))
            {
                return true;
            }
            if (breakLoop) break;
        }
        return false;
    }

    /**
     * Returns the path of this entry.
     * @return path of this entry.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Returns the name of this entry.
     * @return entry name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the size of the file entry.
     * @return file size, -1 if not set
     */
    public long getSize()
    {
        return size;
    }

    /**
     * Returns the file time.
     * @return last modified date, null if not available
     */
    public Date getLastModified()
    {
        return lastModified;
    }

    public boolean isEncoded()
    {
        return encoded;
    }

    public boolean equals(Object otherFile)
    {
        if (this == otherFile) return true;
        if (!(otherFile instanceof RemoteFile)) return false;
        RemoteFile other = (RemoteFile) otherFile;
        if (size != other.size) return false;
        if (encoded != other.encoded) return false;
        if (path != null ? !path.equals(other.path) : other.path != null)
        {
            return false;
        }
        if (name != null ? !name.equals(other.name) : other.name != null)
        {
            return false;
        }
        if (lastModified != null ? !lastModified.equals(other.lastModified) : other.lastModified != null)
        {
            return false;
        }
        if (checksum != null ? !checksum.equalsIgnoreCase(other.checksum) : other.checksum != null)
        {
            if (checksum != null && other.checksum != null)
            {
                long mine = Long.parseLong(checksum, 0x10);
                long theirs = Long.parseLong(other.checksum, 0x10);
                if (mine == theirs) return true;
            }
            return false;
        }
        return true;
    }

    public boolean equalsByMode(Object otherFile, int mode)
    {
        if (this == otherFile) return true;
        if (!(otherFile instanceof RemoteFile)) return false;
        RemoteFile other = (RemoteFile) otherFile;
        if (encoded != other.encoded) return false;
        if (path != null ? !path.equals(other.path) : other.path != null)
        {
            return false;
        }
        if (name != null ? !name.equals(other.name) : other.name != null)
        {
            return false;
        }
        if ((mode == 1) && (size != other.size)) return false;
        if ((mode == 0) && (lastModified != null ? !lastModified.equals(other.lastModified) : other.lastModified != null))
        {
            return false;
        }
        if ((mode == 2) && (checksum != null ? !checksum.equalsIgnoreCase(other.checksum) : other.checksum != null))
        {
            if (checksum != null && other.checksum != null)
            {
                long mine = Long.parseLong(checksum, 0x10);
                long theirs = Long.parseLong(other.checksum, 0x10);
                if (mine == theirs) return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode()
    {
        int result;
        boolean breakLoop = StringCleaner.singleStep;
        result = (path != null ? path.hashCode() : 0);
        result = 29 * result + (name != null ? name.hashCode() : 0);
        result = 29 * result + (int) (size ^ (size >>> 32));
        result = 29 * result + (lastModified != null ? lastModified.hashCode() : 0);
        result = 29 * result + (encoded ? 1 : 0);
        if (Event.singleStep) StringCleaner.singleStep = !breakLoop;
        return result;
    }

    public String toString()
    {
        return type + (encoded ? encodedSuffix : fullSuffix) + strings[4] + name + pathSeparator + path + preSize + size + preLastModified + lastModified;
    }

    // constants for debug printing
    private final static String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    private final static String type = strings[6];
    private final static String fullSuffix = strings[3];
    private final static String encodedSuffix = strings[5];
    private final static String preSize = strings[0];
    private final static String preLastModified = strings[1];
    private final static String pathSeparator = strings[2];

    private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) result[0] ^= 0x55;
        return result;

    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, length = encoded.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 85;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}
