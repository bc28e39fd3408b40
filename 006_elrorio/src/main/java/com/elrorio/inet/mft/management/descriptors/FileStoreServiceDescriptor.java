/*
 * Describes a file-backed datastore service by a single directory path, and also serves as the
 * StoreConfig and DirectoryConfig view of that path. Equality and hashing use the directory alone.
 * toString returns a label computed once at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.DirectoryConfig;
import com.elrorio.inet.mft.datastore.StoreConfig;
import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor, StoreConfig, DirectoryConfig {    
	private String directory;

    private static final String label = xorDecode(xorChars(""));

    public FileStoreServiceDescriptor(String directory) {
		setDirectory(directory);
	}
    
	public FileStoreServiceDescriptor() {
    }

    /**
     * Runs through the one-argument constructor, so the copied directory is checked by
     * setDirectory again.
     */
    public FileStoreServiceDescriptor(FileStoreServiceDescriptor other) {
        this(other.directory);
    }


    /**
     * An unset directory reads back as an empty string rather than null.
     */
    public String getDirectory() {
		return directory != null ? directory : "";
	}
	
	public void setDirectory(String directory) {
		Assert.isValidString(directory);
		this.directory = directory;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FileStoreServiceDescriptor rhs = (FileStoreServiceDescriptor)o;
		return directory.equals(rhs.directory);
	}

	public int hashCode() {
		return directory.hashCode();
	}
    
	public String toString() {
		return label;
	}

    private static char[] xorChars(String str) {
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] ^= 37;
        }
        return value;
    }

    /**
     * XORs the char at index i in place with a key from the cycle 27, 14, 27, 70, 37, chosen by i
     * % 5, then interns the result. Index 3 uses 70, and a one-character literal ends up XORed
     * with 37 ^ 27 = 62.
     */
    private static String xorDecode(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 27;
                    break;
                case 1:
                    xorKey = 14;
                    break;
                case 2:
                    xorKey = 27;
                    break;
                case 3:
                    xorKey = 70;
                    break;

                default:
                    xorKey = 37;
                    break;
            }
            value[i] ^= xorKey;
        }
        return new String(value).intern();
    }
}
