package com.elrorio.util;

import java.io.File;

/**
 * Encapsulates information about a file or folder in a file system.
 */
public class FileAttributes2 {

    /**
     * Flag that indicates this entry is a directory.
     *
     * @see #getType()
     */
    public static final char TYPE_DIRECTORY = 'd';
    /**
     * Flag that indicates this entry is a regular file.
     *
     * @see #getType()
     */
    public static final char TYPE_FILE = 0x2d;
    /**
     * The build-in number of links to a regular folder.
     *
     * @see #getLinkCount()
     */
    public static final int DIRECTORY_LINKS = 3;
    /**
     * The build-in number of links to a regular file.
     *
     * @see #getLinkCount()
     */
    public static final int FILE_LINKS = 1;

    private String parent;
    private String name;
    private char type;
    private int linkCount;
    private long size;
    private String owner;
    private String group;
    private long modified;
    private boolean readable;
    private boolean writable;
    private boolean visible;
    private boolean hidden;

    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // strings are stored XOR-scrambled and restored when the class is loaded
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Create a {@link FileAttributes2 FileAttributes2} object based on
     * a given {@link File File} reference.
     *
     * @param              parent path of the directory that contains the entry
     * @param              file regular file or directory reference
     * @return {@link FileAttributes2 FileAttributes2}
     */
    public static FileAttributes2 fromFile(String parent, File file) {

        return new FileAttributes2(parent, file.getName(), file.isDirectory() ? TYPE_DIRECTORY : TYPE_FILE,
                file.isDirectory() ? DIRECTORY_LINKS : FILE_LINKS, file.length(),
                "",
                "",
                file.lastModified(), file.canRead(), file.canWrite(), true, false);
    }

    /**
     * Creates an instance of {@link FileAttributes2 FileAttributes2} with all attributes specified.
     *
     * @param              parent path to a directory that contains the entry
     * @param              name file or folder name
     * @param              type what is this entry: a file or a folder
     * @param              linkCount a number of references
     * @param              size a size of the file or directory in bytes
     * @param              owner the name of the owner of the certain file or folder
     * @param              group the group name associated with the file or folder
     * @param              modified when the file or directory was modified last time
     * @param              readable the read permission flag
     * @param              writable the write permission of flag
     * @param              visible the visibility flag of the file or folder
     * @param              hidden the hidden flag of the file or folder
     */
    public FileAttributes2(String parent, String name, char type, int linkCount, long size, String owner, String group, long modified, boolean readable, boolean writable, boolean visible, boolean hidden) {
        Config.requireNonNull((Object) parent);
        this.parent = parent;

        Config.requireNonNull((Object) name);
        this.name = name;

        this.type = type;

        this.linkCount = linkCount;
        this.size = size;

        Config.requireNonNull((Object) owner);
        this.owner = owner;

        Config.requireNonNull((Object) group);
        this.group = group;

        this.modified = modified;
        this.readable = readable;
        this.writable = writable;
        this.visible = visible;
        this.hidden = hidden;
    }

    /**
     * Return a parent directory for the given file or folder.
     *
     * @return parent file name string or {@code null}
     */
    public String getParent() {
        return parent;
    }

    /**
     * Set a parent to the given file entry
     *
     * @param parent parent directory name
     */
    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Always return a name of the file or directory entry.
     *
     * @return name of the entry, never {@code null}
     */
    public String getName() {
        return name;
    }

    /**
     * Set a file entry name
     *
     * @param name valid file or directory name
     */
    public void setName(String name) {
        ArgChecks.requireNonNull((Object) name);
        this.name = name;
    }

    /**
     * Returns an information about a type of the entry.
     * <p>The result type could be: {@link #TYPE_FILE TYPE_FILE} or {@link #TYPE_DIRECTORY TYPE_DIRECTORY}.</p>
     *
     * @return what is this entry: either a file or a folder
     */
    public char getType() {
        return type;
    }

    /**
     * Set a type of an entry
     *
     * @param type regular file or a folder
     */
    public void setType(char type) {
        this.type = type;
    }

    /**
     * Returns a number of link associated with the given entry.
     * <p>Link is a reference from the given file or folder to another one. Typically a regular folder has {@link #DIRECTORY_LINKS DIRECTORY_LINKS}
     * number of links, and regular file has {@link #FILE_LINKS FILE_LINKS} number of links, otherwise it could be a symbolic links.</p>
     *
     * @return number of links associated with the given entry
     */
    public int getLinkCount() {
        return linkCount;
    }

    /**
     * Set a number of links associated with the given entry
     *
     * @param linkCount number of links from/to an entry
     */
    public void setLinkCount(int linkCount) {
        this.linkCount = linkCount;
    }

    /**
     * The size of the file or directory in bytes.
     *
     * @return file size
     */
    public long getSize() {
        return size;
    }

    /**
     * Set a file size in bytes.
     *
     * @param size an entry size in bytes, always >= 0
     */
    public void setSize(long size) {
        ArgChecks.checkAtLeast(size, 0L, STRINGS[0]);
        this.size = size;
    }

    /**
     * Name of the owner of the certain file or folder.
     * <p>If the entry does not have an owner information, it is returned as an empty String.</p>
     *
     * @return owner name of the entry, never {@code null}
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Set owner of the file or folder
     *
     * @param owner a name of the user
     */
    public void setOwner(String owner) {
        ArgChecks.requireNonNull((Object) owner);
        this.owner = owner;
    }

    /**
     * Group name associated with the file or folder.
     * <p>If an entry does not have group association specified, it is returned as an empty String.</p>
     *
     * @return group name associated with the file or folder, never {@code null}
     */
    public String getGroup() {
        return group;
    }

    /**
     * Set group name string. This string is supposed to be a name for one of the user groups.
     *
     * @param group a name of the group
     */
    public void setGroup(String group) {
        ArgChecks.requireNonNull((Object) group);
        this.group = group;
    }

    /**
     * Last modification time for a file or a directory.
     *
     * @return a time when the file or directory was modified last time
     */
    public long getModified() {
        return modified;
    }

    /**
     * Set a modification time for a file or a directory
     *
     * @param modified last modification milliseconds
     */
    public void setModified(long modified) {
        this.modified = modified;
    }

    /**
     * Checks if an entry from a file system has the permission to be read by the user.
     *
     * @return {@code true} if entry have permission to be read, otherwise {@code false}
     */
    public boolean isReadable() {
        return readable;
    }

    /**
     * Update read permission for an entry
     *
     * @param readable {@code true} if entry is readable, otherwise {@code false}
     */
    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    /**
     * Checks if an entry from a file system has the permission to be written by the user.
     *
     * @return {@code true} if entry have permission to be written, otherwise {@code false}
     */
    public boolean isWritable() {
        return writable;
    }

    /**
     * Update write permission for an entry
     *
     * @param writable {@code true} if entry is writable, otherwise {@code false}
     */
    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * Checks if an entry is visible to the current user of the file system through the Hierarchy tree.
     *
     * @return {@code true} if an entry is visible, {@code false} otherwise
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Set a new permission to be visible for a file entry
     * @param visible {@code true} if entry is visible for the end user, {@code false} otherwise
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Return an associated permissions for an entry: readable or writable
     *
     * @return permissions for the given file entry
     */
    public FilePermissions getPermissions(){
        // POSIX mode type bits: 0040000 for a directory, 0100000 for a regular file
        return new FilePermissions(
                getType() == TYPE_DIRECTORY ? 16384 : 32768,
                readable, writable, false,
                readable, writable, false,
                readable, writable, false
        );
    }

    /**
     * Checks if a file entry has hidden flag.
     *
     * @return {@code true} if entry is hidden, otherwise {@code false}
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * The utility method to get a quick type identification for an entry
     *
     * @return an entry type: {@code true} in case of a directory, {@code false} otherwise
     */
    public boolean isDirectory() {
        return type == TYPE_DIRECTORY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !getClass().equals(o.getClass())) return false;

        FileAttributes2 that = (FileAttributes2) o;

        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return STRINGS[9] + parent + '\'' +
                STRINGS[2] + name + '\'' +
                STRINGS[4] + type +
                STRINGS[6] + linkCount +
                STRINGS[12] + size +
                STRINGS[11] + owner + '\'' +
                STRINGS[8] + group + '\'' +
                STRINGS[3] + modified +
                STRINGS[10] + readable +
                STRINGS[1] + writable +
                STRINGS[7] + visible +
                STRINGS[5] + hidden +
                '}';
    }
}
