package com.elrorio.filetransfer;

import java.util.Comparator;
import java.util.Date;

/**
 * Represents a single file on an external FTP server.  This is effectively
 * a JavaBean containing information about such a file.
 */
public class FileTransferRemoteFile {
    /**
     * predefined filter for files.
     */
    public static final Filter FILE_FILTER = new Filter() {
        @Override
        public boolean accept(FileTransferRemoteFile file) {
            return !file.isDirectory();
        }
    };

    /**
     * predefined filter for folders.
     */
    public static final Filter DIRECTORY_FILTER = new Filter() {
        @Override
        public boolean accept(FileTransferRemoteFile file) {
            return file.isDirectory();
        }
    };

    private String filename;
    private String linkTarget;
    private boolean directory;
    private boolean link;
    private long filesize;
    private Date fileDate;
    private boolean readable;
    private boolean writable;
    private boolean yearSet;
    private static final String[] STRINGS;

    static {
        // decodes the obfuscated string table used by toString()
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000b';
        int key = 101;
        boolean lastBlock = false;
        int index = -1;
        while (true) {
            index++;
            char[] chars = data.substring(index, Math.min(index + chunkLength, data.length())).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\f';
            key = 115;
            index = -1;
        }
        STRINGS = decoded;
    }

    /**
     * Creates a remote file description.
     *
     * @param filename   name of the file
     * @param linkTarget link target
     * @param directory  whether this file represents a directory
     * @param link       whether is a symbolic link
     * @param filesize   in bytes
     * @param fileDate   timestamp
     * @param readable   whether this file is readable
     * @param writable   whether this file is writable
     * @param yearSet    whether the year is set for this file
     */
    public FileTransferRemoteFile(String filename, String linkTarget, boolean directory,
                                  boolean link, long filesize, Date fileDate,
                                  boolean readable, boolean writable, boolean yearSet) {
        this.filename = filename;
        this.linkTarget = linkTarget;
        this.directory = directory;
        this.link = link;
        this.filesize = filesize;
        this.fileDate = fileDate;
        this.readable = readable;
        this.writable = writable;
        this.yearSet = yearSet;
    }

    public FileTransferRemoteFile(String filename, String linkTarget, boolean directory,
                                  boolean link, long filesize, Date fileDate,
                                  boolean readable, boolean writable) {
        this(filename, linkTarget, directory, link, filesize,
            fileDate, readable, writable, false);
    }

    public FileTransferRemoteFile() {
        this(null, null, false, false, 0, null, true, true, false);
    }

    /**
     * @return the name of the file
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @param filename the name of the file
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @return the link target
     */
    public String getLinkTarget() {
        return linkTarget;
    }

    /**
     * @param linkTarget the link target
     */
    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    /**
     * @return whether this file represents a directory
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * @param directory whether this file represents a directory
     */
    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * @return whether this file is a symbolic link
     */
    public boolean isLink() {
        return link;
    }

    /**
     * @param link whether this file is a symbolic link
     */
    public void setLink(boolean link) {
        this.link = link;
    }

    /**
     * @return the size of the file in bytes
     */
    public long getFilesize() {
        return filesize;
    }

    /**
     * @param filesize the size of the file in bytes
     */
    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    /**
     * @return the file timestamp
     */
    public Date getFileDate() {
        return fileDate;
    }

    /**
     * @param fileDate the file timestamp
     */
    public void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }

    /**
     * @return whether the file is readable
     */
    public boolean isReadable() {
        return readable;
    }

    /**
     * @param readable whether the file readable
     */
    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    /**
     * @return whether the file is writable
     */
    public boolean isWritable() {
        return writable;
    }

    /**
     * @param writable whether the file writable
     */
    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * @return whether the file is hidden, judged by its name prefix
     */
    public boolean isHidden() {
        return this.filename.startsWith("");
    }

    /**
     * @return returns if the year is set for this file
     */
    public boolean getIsYearSet() {
        return yearSet;
    }

    /**
     * @param yearSet sets if the year is set for this file
     */
    public void setIsYearSet(boolean yearSet) {
        this.yearSet = yearSet;
    }

    @Override
    public String toString() {
        return STRINGS[1] + filename + '\''
            + STRINGS[2] + linkTarget + '\''
            + STRINGS[7] + directory
            + STRINGS[6] + link
            + STRINGS[0] + filesize
            + STRINGS[5] + fileDate
            + STRINGS[8] + readable
            + STRINGS[4] + writable
            + STRINGS[3] + yearSet
            + '}';
    }

    ///////////////////////////////////////////////////////////////////////////
    // Comparators

    /**
     * Compares two FileTransferRemoteFile objects, placing directories before
     * files and otherwise ordering them by file name.
     */
    public static class NaturalComparator implements Comparator<FileTransferRemoteFile> {
        /**
         * @param o1 first object to be compared.
         * @param o2 second object to be compared.
         * @return a negative integer, zero, or a positive integer as the
         * first argument is less than, equal to, or greater than the second
         */
        @Override
        public int compare(FileTransferRemoteFile o1, FileTransferRemoteFile o2) {
            boolean o1Dir = o1.directory;
            boolean o2Dir = o2.directory;

            if (o1Dir && !o2Dir) {
                return -1;
            } else if (!o1Dir && o2Dir) {
                return 1;
            } else {
                return o1.filename.compareTo(o2.filename);
            }
        }
    }

    /**
     * Filter for FileTransferRemoteFile objects.
     */
    public interface Filter {
        /**
         * Manages the actual acceptance of a file.
         *
         * @param file a FileTransferRemoteFile object to be filtered.
         * @return true if the file is acceptable.
         */
        boolean accept(FileTransferRemoteFile file);
    }
}
