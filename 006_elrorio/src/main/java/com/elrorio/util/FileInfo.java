/*
 * Holds the metadata of one file entry: name, type char, a count stored in inode, length, owner,
 * group, modification time and read/write flags. It can be filled from a java.io.File or through
 * setters. A permissions object is derived from the type and flags. Identity rests on the name
 * alone.
 */
package com.elrorio.util;

import java.io.File;

public final class FileInfo
{
    public static final char DIRECTORY = 'd';
    public static final char REGULAR = '-';

    /**
     * These are the values the File constructor stores in inode: 3 for directories, 1 otherwise.
     */
    private static final int DIRECTORY_LINKS = 3;
    private static final int FILE_LINKS = 1;

    private String name;
    private char type;
    private int inode;
    private long length;
    private String user;
    private String group;
    private long modificationTime;
    private boolean readable;
    private boolean writable;
    private boolean canUpdatePermissions;

    /**
     * Prepended to the rejected length in the setLength assertion message, and built once when the
     * class loads.
     */
    private static final String lengthErrorPrefix = decodeString(decodeChars(""));

    public FileInfo()
    {
    }

    /**
     * Reads the file's properties once. user and group are set to empty strings, and
     * canUpdatePermissions is always set to true.
     */
    public FileInfo(File f)
    {
        this.setName(f.getName());
        this.setType((f.isDirectory() ? DIRECTORY : REGULAR));
        this.setInode(f.isDirectory() ? DIRECTORY_LINKS : FILE_LINKS);
        this.setLength(f.length());
        this.setUser("");
        this.setGroup("");
        this.setModificationTime(f.lastModified());
        this.setReadable(f.canRead());
        this.setWritable(f.canWrite());
        this.setCanUpdatePermissions(true);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        Assert.notNull(name);
        this.name = name;
    }

    public char getType()
    {
        return type;
    }

    public void setType(char type)
    {
        this.type = type;
    }

    public int getInode()
    {
        return inode;
    }

    public void setInode(int inode)
    {
        this.inode = inode;
    }

    public long getLength()
    {
        return length;
    }

    public void setLength(long length)
    {
        // The length is checked against zero through Assert.greaterOrEqual before the field is
        // written.
        Assert.greaterOrEqual(length, 0L, lengthErrorPrefix + length);
        this.length = length;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        Assert.notNull(user);
        this.user = user;
    }

    public String getGroup()
    {
        return group;
    }

    public void setGroup(String group)
    {
        Assert.notNull(group);
        this.group = group;
    }

    public long getModificationTime()
    {
        return modificationTime;
    }

    public void setModificationTime(long modificationTime)
    {
        this.modificationTime = modificationTime;
    }

    public boolean isReadable()
    {
        return readable;
    }

    public void setReadable(boolean readable)
    {
        this.readable = readable;
    }

    public boolean isWritable()
    {
        return writable;
    }

    public void setWritable(boolean writable)
    {
        this.writable = writable;
    }

    public boolean canUpdatePermissions()
    {
        return canUpdatePermissions;
    }

    public void setCanUpdatePermissions(boolean canUpdatePermissions)
    {
        this.canUpdatePermissions = canUpdatePermissions;
    }

    public UnixFilePermissions getPermissions()
    {
        // Builds a new object on each call: 0x4000 for directories and 0x8000 otherwise. The
        // readable and writable flags are repeated for all three permission groups, with every
        // execute flag false.
        return new UnixFilePermissions((getType() == DIRECTORY ? 0x4000 : 0x8000),
                isReadable(), isWritable(), false,
                isReadable(), isWritable(), false,
                isReadable(), isWritable(), false);
    }

    /**
     * equals and hashCode use only name, so two entries with the same name but a different length
     * or type compare equal.
     */
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        if (obj == null || !getClass().equals(obj.getClass()))
        {
            return false;
        }

        FileInfo other = (FileInfo) obj;

        return name.equals(other.name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    private static char[] decodeChars(String input) {
        char[] in = input.toCharArray();
        // A single-character input gets an extra XOR before decodeString runs.
        if (in.length == 1) {
            in[0] ^= 0x76;
        }
        return in;
    }

    private static String decodeString(char[] in) {
        char key = 0;
        int ll = in.length;
        int i = 0;
        // XORs each char with a key that cycles through five values by position (i%5), then
        // interns the resulting string.
        while ( ll > i ) {
            switch (i%5) {
                case 0: key =  0x35; break;
                case 1: key =  0x11; break;
                case 2: key =  0x10; break;
                case 3: key =  0x8; break;
                default:
                    key =  0x76;
            }
            in[i] = (char)(in[i] ^ key);
            i++;
        }
        return new String(in).intern();
    }
}
