/*
 * Names the directory used by a file-based datastore service and serves as that service's
 * settings. The directory can be set by the constructor, the copy constructor or setDirectory, and
 * every one of these paths ends in Assert.isValidString. getDirectory returns an empty string
 * while unset. Two descriptors are equal, and hash alike, when they have exactly the same class
 * and equal directory strings.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.FileStoreServiceSettings;
import com.elrorio.inet.mft.datastore.FileStoreSettings;
import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor, FileStoreServiceSettings, FileStoreSettings {
    private String directory;
    private static final String text = decode(prepare(""));

    public FileStoreServiceDescriptor(String directory) {
        this.setDirectory(directory);
    }

    public FileStoreServiceDescriptor() {
    }

    public FileStoreServiceDescriptor(FileStoreServiceDescriptor descriptor) {
        // Reuses the one-argument constructor, so the copied directory is validated again on the
        // way in.
        this(descriptor.directory);
    }

    public String getDirectory() {
        return this.directory != null?this.directory:"";
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    /**
     * Exact-class check first, then a plain string comparison of the raw directory fields, which
     * is case-sensitive.
     */
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj != null && this.getClass() == obj.getClass()) {
            FileStoreServiceDescriptor that = (FileStoreServiceDescriptor)obj;
            return this.directory.equals(that.directory);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the directory string to stay consistent with equals.
        return this.directory.hashCode();
    }

    public String toString() {
        return text;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    /**
     * The key for each position is the case of index modulo 5; index 4 and index 9 both use the
     * default key. The decoded string is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
