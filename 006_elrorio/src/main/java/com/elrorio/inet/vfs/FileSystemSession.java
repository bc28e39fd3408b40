package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

import java.io.IOException;

/**
 * The virtual file system of one user session: its mounted entries and its current directory.
 */
public interface FileSystemSession {

    FileEntry[] getNodes();

    FileEntry resolve(String path) throws FileSystemException;

    FileEntry getCurrent();

    void setCurrent(FileEntry node);

    FileInfo[] list(FileEntry node) throws IOException;
}
