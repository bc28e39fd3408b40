package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file or directory of a user's virtual file system, at a virtual path, with the access permissions
 * of the mount it belongs to (LocalFileNode: a file of the server's disk).
 */
public abstract class FileEntry {

    protected final String path;
    protected final AccessPermissions permissions;
    protected final boolean secured;
    protected final boolean denied;

    protected FileEntry(VirtualFileDescriptor descriptor) {
        // The descriptor path is resolved against PathUtils.emptyPath(). Permissions, the secured
        // flag and the denied flag are fixed at construction.
        this.path = PathUtils.resolve(PathUtils.emptyPath(), descriptor.getPath());
        this.permissions = descriptor.getAccessPermissions();
        this.secured = descriptor.isSecured();
        this.denied = descriptor.isDenied();
    }

    public String getPath() {
        return path;
    }

    /** The last part of the path; empty for the root. */
    public String getName() {
        // With no '/' the whole path is returned. For example, "docs/a.txt" gives "a.txt".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public AccessPermissions getAccessPermissions() {
        return permissions;
    }

    /** Whether this entry may be used over secure connections only. */
    public boolean requiresSecureConnection() {
        return secured;
    }

    public boolean isDenied() {
        return denied;
    }

    /** Whether the path lies at or below this entry's path. */
    public boolean matches(String path) {
        return isBelow(path, this.path);
    }

    /** Whether this entry lies at or below the given one. */
    public boolean isWithin(FileEntry entry) {
        return isBelow(path, entry.path);
    }

    /** Whether one of the two entries lies at or below the other. */
    public boolean overlaps(FileEntry entry) {
        // Symmetric, so a.overlaps(b) always equals b.overlaps(a).
        return isWithin(entry) || entry.isWithin(this);
    }

    private static boolean isBelow(String path, String ancestor) {
        // An empty ancestor contains every path.
        if (path.equals(ancestor) || ancestor.length() == 0)
            return true;
        // A separator is appended before the prefix test so that a sibling sharing the same
        // leading characters, such as docs2 beside docs, is not taken as lying inside docs.
        String prefix = ancestor.endsWith(PathUtils.separator()) ? ancestor : ancestor + PathUtils.separator();
        return path.startsWith(prefix);
    }

    /** The entry at the given path, resolved against this one. */
    public abstract FileEntry createSuccessor(String path);

    public abstract boolean isDirectory();

    public abstract boolean exists();

    public abstract long getLength();

    public abstract long getModificationTime();

    public abstract void setModificationTime(long time) throws IOException;

    public abstract FileEntry createUniqueFile(String prefix) throws IOException;

    public abstract void delete(boolean recursive) throws IOException;

    public abstract void createDirectory() throws IOException;

    public abstract void rename(FileEntry entry) throws IOException;

    public abstract FileInfo[] list() throws IOException;

    public abstract InputStream getInputStream(long offset) throws IOException;

    public abstract OutputStream getOutputStream(long offset) throws IOException;

    public abstract FileInfo asFileInfo();

    public String toString() {
        return path;
    }
}
