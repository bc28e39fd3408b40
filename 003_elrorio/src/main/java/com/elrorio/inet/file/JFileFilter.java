package com.elrorio.inet.file;

/** Chooses the files {@link JFile#listFiles(JFileFilter)} returns, by file or by name. */
public interface JFileFilter {

    boolean accepts(JFile file);

    /**
     * Lets a caller filter by name alone, without building a JFile.
     */
    boolean accepts(String filename);
}
