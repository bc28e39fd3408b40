/*
 * FileEntry holds the metadata for one file-system entry: path, name, a type character, mode,
 * size, owner, group, modification time and four boolean flags. Instances are built either from a
 * java.io.File through fromFile or through the full constructor. They stay mutable through the
 * setters. Equality and hashing look only at the name. toPermissions turns the type and flags into
 * a PosixPermissions value. A static initializer fills STRINGS through decode when the class
 * loads, so the table is ready before setSize or toString reads it.
 */
package com.elrorio.util;

import java.io.File;

public class FileEntry {

    /**
     * These are the codes stored in type. isDirectory, toPermissions and FileEntryComparator treat
     * only 'd' as a directory, and any other character as a non-directory.
     */
    public static final char DIRECTORY_TYPE = 'd';
    public static final char FILE_TYPE = '-';
    /**
     * These are the mode values that fromFile pairs with the two type codes. This class only
     * stores, returns and prints mode.
     */
    public static final int DIRECTORY_MODE = 3;
    public static final int FILE_MODE = 1;

    // strings are stored XOR-encoded and decoded once on class load
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        // The table is sized to the encoded array. setSize reads index 12 and toString reads
        // indices 0 to 11, so at least thirteen entries are required.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Each character is XORed with one of five fixed keys, chosen by its position modulo 5.
     * Because XOR undoes itself, running decode on its own output gives back the input. The result
     * is interned, so equal decoded strings share one instance.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Whether the File is a directory decides both type and mode. Size and time come from length
     * and lastModified, and the flags come from canRead and canWrite. Owner and group are left as
     * empty strings, listable is always true and hidden always false. The path argument is stored
     * as given, independent of the File.
     */
    public static FileEntry fromFile(String path, java.io.File file) {
        return new FileEntry(path, file.getName(), file.isDirectory() ? DIRECTORY_TYPE : FILE_TYPE, file.isDirectory() ? DIRECTORY_MODE : FILE_MODE, file.length(), "", "", file.lastModified(), file.canRead(), file.canWrite(), true, false);
    }

    private String path;
    private String name;
    private char type;
    private int mode;
    private long size;
    private String owner;
    private String group;
    private long modified;
    private boolean readable;
    private boolean writable;
    private boolean listable;
    private boolean hidden;

    /**
     * Path, name, owner and group pass through ArgChecks.requireNonNull before they are stored.
     * Type, mode, size, time and the flags are taken as given.
     */
    public FileEntry(String path, String name, char type, int mode, long size, String owner, String group, long modified, boolean readable, boolean writable, boolean listable, boolean hidden) {
        ArgChecks.requireNonNull(path);
        this.path = path;
        ArgChecks.requireNonNull(name);
        this.name = name;
        this.type = type;
        this.mode = mode;
        this.size = size;
        ArgChecks.requireNonNull(owner);
        this.owner = owner;
        ArgChecks.requireNonNull(group);
        this.group = group;
        this.modified = modified;
        this.readable = readable;
        this.writable = writable;
        this.listable = listable;
        this.hidden = hidden;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        ArgChecks.checkNotNull(name);
        this.name = name;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        // The size is checked against a minimum of 0L before it is stored, with STRINGS[12] passed
        // as the third argument.
        ArgChecks.checkAtLeast(size, 0L, STRINGS[12]);
        this.size = size;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        ArgChecks.checkNotNull(owner);
        this.owner = owner;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        ArgChecks.checkNotNull(group);
        this.group = group;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean isListable() {
        return listable;
    }

    public void setListable(boolean listable) {
        this.listable = listable;
    }

    public PosixPermissions toPermissions() {
        // 16384 = directory file type bits, 32768 = regular file type bits
        return new PosixPermissions(getType() == DIRECTORY_TYPE ? 16384 : 32768, readable, writable, false, readable, writable, false, readable, writable, false);
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isDirectory() {
        return (getType() == DIRECTORY_TYPE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && getClass() == o.getClass()) {
            FileEntry that = (FileEntry) o;
            // Only name is compared, so two entries with the same name but different paths or
            // flags are equal. Because setName can change the name, and hashCode with it, changing
            // an entry used as a HashSet element or HashMap key breaks later lookups.
            return name.equals(that.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Every field is joined in declaration order, separated by STRINGS entries. Path, name,
        // owner and group are wrapped in single quotes, and a closing brace ends the text.
        return STRINGS[1] + path + '\'' + STRINGS[9] + name + '\'' + STRINGS[0] + type + STRINGS[10] + mode + STRINGS[11] + size
                + STRINGS[4] + owner + '\'' + STRINGS[5] + group + '\'' + STRINGS[7] + modified + STRINGS[2] + readable + STRINGS[6] + writable + STRINGS[8] + listable + STRINGS[3] + hidden + '}';
    }
}
