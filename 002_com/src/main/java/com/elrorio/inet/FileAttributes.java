package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds file attributes together with vendor specific extension attributes.
 */
public class FileAttributes {

    private final static String UID_KEY = decode(
        xorSeed(""));
    private final static String GID_KEY = decode(xorSeed(""));
    private final static String PERMISSION_BITS_KEY = decode(xorSeed(""));
    private final static String ACCESS_TIME_KEY = decode(
        xorSeed(""));
    private final static String MODIFICATION_TIME_KEY = decode(
        xorSeed(""));
    private final static String SIZE_KEY = decode(xorSeed(""));

    private final Map attributes = new HashMap();
    private final Map extensions = new HashMap();

    private static final String strings[] = new String[] {

        decode(xorSeed("")),
        decode(xorSeed("")),
        decode(xorSeed("")),
        decode(xorSeed("")),
        decode(xorSeed("")),
        decode(xorSeed(""))
    };

    /**
     * Construct new instance from specified parameters.
     *
     * @param size file size expressed as a {@link Long}.
     * @param uid id of the user owning the file.
     * @param gid id of the group owning the file.
     * @param permissionBits file permission bits.
     * @param accessTime time of the last file access.
     * @param modificationTime time of the last file modification.
     * @param extensions vendor specific file attributes keyed by byte arrays.
     */
    public FileAttributes(Long size, Integer uid,
                          Integer gid, Integer permissionBits,
                          Long accessTime, Long modificationTime,
                          Map extensions) {
        // base attributes
        putAttribute(SIZE_KEY, size, attributes);
        putAttribute(UID_KEY, uid, attributes);
        putAttribute(GID_KEY, gid, attributes);
        putAttribute(PERMISSION_BITS_KEY, permissionBits, attributes);
        putAttribute(ACCESS_TIME_KEY, accessTime, attributes);
        putAttribute(MODIFICATION_TIME_KEY, modificationTime, attributes);

        // vendor specific extensions
        if (extensions != null) {
            for (Iterator keys = extensions.keySet().iterator(); keys.hasNext();) {
                byte[] key = (byte[])keys.next();
                putAttribute(key, (byte[])extensions.get(key), this.extensions);
            }
        }
    }

    /**
     * Construct new instance from specified {@link FileInfo} object.
     *
     * @param info file information read from a file path.
     */
    public FileAttributes(FileInfo info) {
        this(
                // file length
                info.getType() == 'd' ?
                        null : new Long((long)info.getLength()),
                // uid
                null,
                // gid
                null,
                // permission bits
                new Integer(info.getPermissions().toInteger()),
                // atime in seconds
                new Long((long)info.getModificationTime() / 1000),
                // mtime in seconds
                new Long((long)info.getModificationTime() / 1000),
                // no extensions
                null);
    }

    /**
     * Returns the file size attribute from the file attributes.
     *
     * @return the file size attribute maybe <tt>null</tt>.
     */
    public Long getSize() {

        return (Long)attributes.get(SIZE_KEY);
    }


    /**
     * Returns the user ID attribute from the file attributes.
     *
     * @return the user ID attribute maybe <tt>null</tt>.
     */
    public Integer getUid() {

        return (Integer)attributes.get(UID_KEY);
    }

    /**
     * Returns the group ID attribute from the file attributes.
     *
     * @return the group ID attribute maybe <tt>null</tt>.
     */
    public Integer getGid() {

        return (Integer)attributes.get(GID_KEY);
    }

    /**
     * Returns the file permissions attribute from the file attributes.
     *
     * @return the file permissions attribute maybe <tt>null</tt>.
     */
    public Integer getPermissionBits() {

        return (Integer)attributes.get(PERMISSION_BITS_KEY);
    }

    /**
     * Returns the file access time attribute from the file attributes.
     *
     * @return the file access time attribute maybe <tt>null</tt>.
     */
    public Long getAccessTime() {

        return (Long)attributes.get(ACCESS_TIME_KEY);
    }

    /**
     * Returns the file modification time attribute from the file attributes.
     *
     * @return the file modification time attribute maybe <tt>null</tt>.
     */
    public Long getModificationTime() {

        return (Long)attributes.get(MODIFICATION_TIME_KEY);
    }

    /**
     * Get set of extension attribute keys.
     *
     * @return set of extension attribute keys.
     */
    public Set getExtensionKeys() {

        return extensions.keySet();
    }

    /**
     * Get extension attribute defined by <tt>key</tt>.
     *
     * @param key of extension attributes.
     * @return extension attributes defined by <tt>key</tt>.
     */
    public byte[] getExtension(byte[] key) {

        return (byte[])extensions.get(key);
    }

    public String toString() {
        return
                strings[1] + getSize() + strings[3] +
                        getUid() + strings[0] + getGid() + strings[2] +
                        getPermissionBits() + strings[5] + getAccessTime() + strings[4] +
                        getModificationTime();
    }

    private void putAttribute(Object key, Object value, Map map) {
        Assert.notNull(key);
        if (value != null) {
            map.put(key, value);
        }
        else {
            map.remove(key);
        }
    }

    private static char[] xorSeed(String seed) {

        char[] chars        = seed.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x46);
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {

        int j = chars.length;
        for (int i = 0; j > i; ++i) {
            char ch = chars[i];
            int  key = 0;
            switch (i % 5) {
                case 0:
                    key = 0x38;
                    break;
                case 1:
                    key = 0x24;
                    break;
                case 2:
                    key = 0x3d;
                    break;
                case 3:
                    key = 4;
                    break;
                case 4:
                    key = 0x46;
                    break;
            }
            ch = (char)(ch ^ key);
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
