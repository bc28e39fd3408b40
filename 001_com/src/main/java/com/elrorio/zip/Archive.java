package com.elrorio.zip;

import java.io.File;

/**
 * An archive format (Zip, Gzip): compresses files into an archive and extracts them again,
 * telling the registered ArchiveListeners about each file.
 */
public interface Archive {

    /**
     * The one-argument forms pick the target themselves; the two-argument forms write to target.
     */
    void compress(File file) throws ArchiveException;

    void compress(File file, File target) throws ArchiveException;

    void decompress(File file) throws ArchiveException;

    void decompress(File file, File target) throws ArchiveException;

    /**
     * Registered listeners are told about each file the archive handles.
     */
    void addArchiveListener(ArchiveListener listener);

    void removeArchiveListener(ArchiveListener listener);
}
