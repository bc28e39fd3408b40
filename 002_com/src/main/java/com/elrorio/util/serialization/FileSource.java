/*
 * Gives a DataSource backed by one file on disk. Reads open a FileInputStream and writes open a
 * FileOutputStream on the stored File. The field is protected so that a subclass can open its own
 * kind of stream on the same path.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSource implements DataSource {

    protected final File file;

    public FileSource(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public FileSource(String file) {
        this(new File(file));
    }

    /**
     * Returns false for a directory or a missing path, because it needs a regular file that
     * exists.
     */
    public boolean isAvailable() {
        return file.exists() && file.isFile();
    }

    /**
     * Opening fails with FileNotFoundException when the file is missing; isAvailable can be used
     * to check first.
     */
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    /**
     * FileOutputStream creates the file or truncates an existing one, so opening this stream
     * throws away the previous contents before anything is written.
     */
    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    public String toString() {
        return new StringBuffer().append(string).append(file).append("").toString();
    }

    private static char[] toScrambledChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1) {
            ca[0] ^= 0x14;
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for(int i = 0; ca.length > i; i++) {
            ca[i] ^= (i % 5) == 0 ? 0x48 : (i % 5) == 1 ? 0x67 : (i % 5) == 2 ? 0x21 : (i % 5) == 3 ? 0x69 : 0x14;
        }
        return new String(ca).intern();
    }

    // guard flag read and toggled by other classes of this package
    public static boolean guardFlag = false;

    private static final String string = decodeString(toScrambledChars(""));

}
