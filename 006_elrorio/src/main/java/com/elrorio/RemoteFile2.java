/*
 * Describes one remote file by its name, directory, size, modification date and checksum, and
 * keeps a flag for whether the entry is stored as a single combined path. The constructor
 * normalizes separators and decides whether name and path are kept apart or joined, and
 * getFullPath and hasExtension read the fields according to that choice. The equals, matches and
 * hashCode methods agree on which fields count. When checksums differ as text, they are compared
 * as base-16 numbers. Its text form uses a label table built when the class loads.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.util.Date;

public class RemoteFile2 {

    /**
     * Defaults apply only before the constructor runs: size -1 and null references. The
     * constructor then overwrites size, modified and checksum from its arguments.
     */
    private String name = null, path = null;
    private long size = -1;
    private Date modified = null;
    private String checksum = null;
    private boolean encoded = false;

    public RemoteFile2(String name_, String path_, long size_, Date modified_, String hash, boolean encoded_) {
        encoded = encoded_;
        // For an encoded entry, path receives the normalized join of directory and name, and name
        // stays null while CollectionUtils.stopLoops is false. For example, "/a/" and "b.txt"
        // produce the path "/a/b.txt".
        if (encoded_) {
            path = CollectionUtils.normalizeSeparators(path_ + "" + name_);
            if (CollectionUtils.stopLoops) {
                name = CollectionUtils.normalizeSeparators(name_);
                path = CollectionUtils.normalizeSeparators(path_);
            }
        } else {
            name = CollectionUtils.normalizeSeparators(name_);
            path = CollectionUtils.normalizeSeparators(path_);
        }
        size = size_;
        modified = modified_;
        checksum = hash;
    }

    /**
     * Encoded entries already hold the joined value in path, so only that is normalized again.
     * Other entries join path and name here, as the constructor's encoded branch does.
     */
    public String getFullPath() {
        if (encoded) {
            return CollectionUtils.normalizeSeparators(path + "");
        } else {
            return CollectionUtils.normalizeSeparators(path + "" + name);
        }
    }

    /**
     * Each entry from CollectionUtils.splitTrimmed is tested as a suffix, ignoring case, against
     * the joined path for encoded entries and the bare name otherwise. For example, the name
     * "Notes.TXT" matches ".txt". Entries after the first are tried only while stopLoops is false.
     */
    public boolean hasExtension(String ext_) {
        String[] exts_ = CollectionUtils.splitTrimmed(ext_);
        for (int i = 0; i < exts_.length; i++) {
            if ((encoded ? path : name).toLowerCase().endsWith(exts_[i].toLowerCase())) {
                return true;
            }
            if (CollectionUtils.stopLoops) {
                break;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getDirectory() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public Date getModified() {
        return modified;
    }

    public boolean isEncoded() {
        return encoded;
    }

    /**
     * Equals
     *
     * @param obj Object
     * @return true if equal
     */
    public boolean equals(Object obj) {
        // Size, encoding, name, path and modified date must match exactly. Checksum is compared
        // last and ignores case.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteFile2)) {
            return false;
        }
        final RemoteFile2 myClass = (RemoteFile2) obj;
        if (size != myClass.size) {
            return false;
        }
        if (encoded != myClass.encoded) {
            return false;
        }
        if (name != null ? !name.equals(myClass.name) : myClass.name != null) {
            return false;
        }
        if (path != null ? !path.equals(myClass.path) : myClass.path != null) {
            return false;
        }
        if (modified != null ? !modified.equals(myClass.modified) : myClass.modified != null) {
            return false;
        }
        // When the checksum texts differ, both are parsed as base-16 longs, so "00ff" equals "FF"
        // because both are 255. A null on one side only, or numbers of different value, means not
        // equal. Text that is not a base-16 number fitting in a long throws NumberFormatException.
        if (checksum != null ? !checksum.equalsIgnoreCase(myClass.checksum) : myClass.checksum != null) {
            // checksums are hexadecimal numbers; compare their values
            if (checksum != null && myClass.checksum != null) {
                if (Long.parseLong(checksum, 16) == Long.parseLong(myClass.checksum, 16)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Match name, directory and encoding, plus one attribute chosen by the caller.
     *
     * @param obj match this class with me
     * @param create_date attribute to match. 0 = match modified date, 1 = match size, 2 = match checksum
     * @return true if matching
     */
    public boolean matches(Object obj, int create_date) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteFile2)) {
            return false;
        }
        final RemoteFile2 myClass = (RemoteFile2) obj;
        if (encoded != myClass.encoded) {
            return false;
        }
        if (name != null ? !name.equals(myClass.name) : myClass.name != null) {
            return false;
        }
        if (path != null ? !path.equals(myClass.path) : myClass.path != null) {
            return false;
        }
        // Name, path and encoding are always compared. Then create_date picks one more field: 1
        // compares size, 0 compares the modified date, and 2 compares the checksum by text and
        // then by hex value. Any other value adds no further check.
        if (create_date == 1 && size != myClass.size) {
            return false;
        }
        if (create_date == 0 && (modified != null ? !modified.equals(myClass.modified) : myClass.modified != null)) {
            return false;
        }
        if (create_date == 2 && (checksum != null ? !checksum.equalsIgnoreCase(myClass.checksum) : myClass.checksum != null)) {
            // checksums are hexadecimal numbers; compare their values
            if (checksum != null && myClass.checksum != null) {
                if (Long.parseLong(checksum, 16) == Long.parseLong(myClass.checksum, 16)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Hash code
     *
     * @return hash code
     */
    public int hashCode() {
        // Mixes the same fields equals compares, except checksum, using multiplier 29. Hex-equal
        // checksums such as "0a" and "A" therefore never split equal objects across different hash
        // codes.
        int result;
        result = (name != null ? name.hashCode() : 0);
        result = 29 * result + (path != null ? path.hashCode() : 0);
        result = 29 * result + (int) (size ^ (size >>> 32));
        result = 29 * result + (modified != null ? modified.hashCode() : 0);
        result = 29 * result + (encoded ? 1 : 0);
        if (Event.flag) {
            CollectionUtils.stopLoops = !CollectionUtils.stopLoops;
        }
        return result;
    }

    public String toString() {
        // The encoded flag picks label 0 or label 4. The remaining labels sit in front of path,
        // name, size and the modified date.
        return strings[1] + (encoded ? strings[0] : strings[4]) + strings[2] + path + strings[5] + name + strings[3] + size + strings[6] + modified;
    }
    private static final String[] strings = new String[]{
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),};

    private static char[] xorChars(String text) {
        char values[] = text.toCharArray();
        if (values.length == 1) {
            values[0] ^= 65;
        }
        return values;
    }

    /**
     * Same scheme as the other classes but with its own key: each char is XORed with a value
     * picked by index % 5, and the result is interned.
     */
    private static String xorString(char[] values) {
        int length = values.length;
        for (int index = 0; length > index; index++) {
            values[index] ^= (char) (switch (index % 5) {
                case 0 ->
                    125;
                case 1 ->
                    12;
                case 2 ->
                    46;
                case 3 ->
                    120;
                default ->
                    65;
            });
        }
        return new String(values).intern();
    }
}
