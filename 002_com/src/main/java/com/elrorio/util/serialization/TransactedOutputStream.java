/*
 * Opens a file of the manager's store for writing inside a new transaction and commits on close.
 * The same transaction id goes to open, to the field, and then to the commit in close.
 */
package com.elrorio.util.serialization;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.file.ResourceManagerException;

/**
 * Writes a file of the resource manager's store in a transaction of its own: the file is replaced
 * when the stream is closed.
 */
public class TransactedOutputStream extends FilterOutputStream {

    private final FileResourceManager manager;

    private final Object transaction;

    public TransactedOutputStream(File file, FileResourceManager manager) throws ResourceManagerException {
        // The id is made here because super(...) must be the first statement; the private
        // constructor then hands it to open and keeps it.
        this(manager, manager.generatedUniqueTxId(), file);
    }

    private TransactedOutputStream(FileResourceManager manager, Object transaction, File file) throws ResourceManagerException {
        super(open(manager, transaction, file));
        this.manager = manager;
        this.transaction = transaction;
    }

    /**
     * On a failed writeResource the new transaction is rolled back before the error is rethrown.
     */
    private static OutputStream open(FileResourceManager manager, Object transaction, File file) throws ResourceManagerException {
        manager.startTransaction(transaction);
        try {
            return manager.writeResource(transaction, resourceId(manager, file));
        } catch (ResourceManagerException e) {
            manager.rollbackTransaction(transaction);
            throw e;
        }
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        // FilterOutputStream would write the block one byte at a time, so the block goes straight
        // to the wrapped stream.
        out.write(data, offset, length);
    }

    public void close() throws IOException {
        try {
            // super.close flushes and closes the wrapped stream before the commit; a commit
            // failure becomes an IOException with the message only.
            super.close();
            manager.commitTransaction(transaction);
        } catch (ResourceManagerException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** The file's path below the manager's store folder (the resource id the manager takes). */
    static String resourceId(FileResourceManager manager, File file) {
        String store = new File(manager.getStoreDir()).getAbsolutePath();
        String path = file.getAbsolutePath();
        // Example: store /data/store and file /data/store/a/b.xml give "/a/b.xml", leading
        // separator kept; the separator in the test keeps /data/store2/x from matching, and a file
        // outside the store keeps its full absolute path.
        return path.startsWith(store + File.separator) ? path.substring(store.length()) : path;
    }
}
