package com.elrorio.inet.file;

/** The file system a {@link JFile} belongs to: it names its files. */
public interface JFileSystem {

    JFile getFile(String path);

    /**
     * JavaFileSystem passes parent and child straight to the JavaFile constructor.
     */
    JFile getFile(JFile parent, String child);
}
