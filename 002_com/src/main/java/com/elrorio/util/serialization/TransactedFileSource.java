/*
 * Extends FileSource so that reads and writes of the same file go through an Apache Commons
 * Transaction FileResourceManager. The base class keeps the file and its existence check. This
 * class stores the manager and overrides only the two stream getters and toString. Each stream is
 * a TransactedInputStream or TransactedOutputStream built from the file and the manager.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.transaction.file.FileResourceManager;

public class TransactedFileSource extends FileSource {

    public TransactedFileSource(File file, FileResourceManager manager) {
        super(file);
        // The manager must be non-null, because every stream opened later needs it.
        Assert.notNull(manager);
        this.manager = manager;
    }

    public TransactedFileSource(String file, FileResourceManager manager) {
        this(new File(file), manager);
    }

    /**
     * Any exception from building the transacted stream becomes an IOException that keeps only its
     * message, to fit the DataSource signature.
     */
    public InputStream getInputStream() throws IOException {
        try {
            return new TransactedInputStream(file, manager);
        } catch(Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * isAvailable is inherited, so it checks the file on disk directly rather than through the
     * manager.
     */
    public OutputStream getOutputStream() throws IOException {
        try {
            return new TransactedOutputStream(file, manager);
        } catch(Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public String toString() {
        return new StringBuffer()
                .append(strings[1]).append(file)
                .append(strings[0]).append(manager)
                .append("").toString();
    }

    private static char[] toScrambledChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1) {
            ca[0] ^= 0x5f;
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for(int i = 0; ca.length > i; i++) {
            ca[i] ^= (i % 5) == 0 ? 0x1a : (i % 5) == 1 ? 0x33 : (i % 5) == 2 ? 0x52 : (i % 5) == 3 ? 0x76 : 0x5f;
        }
        return new String(ca).intern();
    }

    private final FileResourceManager manager;

    private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

}
