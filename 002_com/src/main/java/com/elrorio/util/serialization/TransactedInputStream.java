/*
 * Opens a file of the manager's store for reading inside a new transaction and commits that
 * transaction when the stream is closed. The file is mapped to the manager's resource id by
 * TransactedOutputStream.resourceId.
 */
package com.elrorio.util.serialization;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.file.ResourceManagerException;

/**
 * Reads a file of the resource manager's store in a transaction of its own, ended when the stream is closed.
 */
public class TransactedInputStream extends FilterInputStream {

    private final FileResourceManager manager;

    private final Object transaction;

    /**
     * The transaction id is made in the this(...) call because super(...) must come first, and the
     * same id must reach both open and the field.
     */
    public TransactedInputStream(File file, FileResourceManager manager) throws ResourceManagerException {
        this(manager, manager.generatedUniqueTxId(), file);
    }

    private TransactedInputStream(FileResourceManager manager, Object transaction, File file) throws ResourceManagerException {
        super(open(manager, transaction, file));
        this.manager = manager;
        this.transaction = transaction;
    }

    /**
     * Starts the transaction before the read; a failed read rolls it back, so none stays open,
     * then rethrows the error.
     */
    private static java.io.InputStream open(FileResourceManager manager, Object transaction, File file) throws ResourceManagerException {
        manager.startTransaction(transaction);
        try {
            return manager.readResource(transaction, TransactedOutputStream.resourceId(manager, file));
        } catch (ResourceManagerException e) {
            manager.rollbackTransaction(transaction);
            throw e;
        }
    }

    public void close() throws IOException {
        try {
            super.close();
            // The commit runs only after the underlying stream closed without error; a commit
            // failure is rethrown as an IOException carrying only its message.
            manager.commitTransaction(transaction);
        } catch (ResourceManagerException e) {
            throw new IOException(e.getMessage());
        }
    }
}
