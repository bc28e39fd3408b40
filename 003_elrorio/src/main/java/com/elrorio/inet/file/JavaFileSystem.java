package com.elrorio.inet.file;

/** The local file system: its files are {@link JavaFile}s. */
public class JavaFileSystem implements JFileSystem {

    /**
     * One shared instance. It has no fields, so sharing it keeps no state between callers.
     */
    private static final JavaFileSystem instance = new JavaFileSystem();

    public static JavaFileSystem getInstance() {
        return instance;
    }

    public JFile getFile(String path) {
        // Each call makes a new JavaFile; nothing is cached.
        return new JavaFile(path);
    }

    public JFile getFile(JFile parent, String child) {
        return new JavaFile(parent, child);
    }
}
