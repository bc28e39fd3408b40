/*
 * Implements the JFile abstraction on top of java.io.File, so path queries, listing, creation,
 * renaming and deletion act directly on the local file system. Each instance wraps one File, and
 * getParentFile and listFiles build fresh JavaFile objects from paths rather than sharing state.
 * renameTo and the parent-plus-child constructor require the other JFile to be a JavaFile, since
 * they use its File or its absolute path. File contents are read and written through
 * getRandomAccessFile, which passes this object to JavaRandomAccessFile.
 */
package com.elrorio.inet.file;

import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JavaFile implements JFile {
    private final File file;
    /**
     * Held only in this object and never applied to the underlying file. It starts as false.
     */
    private boolean sync;

    public JavaFile(String pathname) {
        ArgChecks.checkNotNull((Object) pathname);

        file = new File(pathname);
    }

    public JavaFile(JFile parent, String child) {
        ArgChecks.checkNotNull(parent);
        ArgChecks.checkNotNull((Object) child);
        ArgChecks.checkArgument(parent instanceof JavaFile, "");

        // Resolving the child against the parent's absolute path makes the result absolute even
        // when the parent was built from a relative pathname.
        this.file = new File(parent.getPath(), child);
    }

    public String getFilename() {
        return file.getName();
    }

    public String getPath() {
        // A relative pathname is resolved against the JVM's current working directory.
        return file.getAbsolutePath();
    }

    public JFile getParentFile() {
        // File.getParent yields null for a root or for a bare relative name such as "a.txt", and
        // in that case no parent wrapper is built.
        return file.getParent() == null ? null : new JavaFile(file.getParent());
    }

    public JFileType getType() {
        // Directory is tested before regular file. A path that is neither, including one that does
        // not exist, maps to UNKNOWN.
        return file.isDirectory() ? JFileType.DIRECTORY : file.isFile() ? JFileType.REGULAR : JFileType.UNKNOWN;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long getFilesize() {
        return file.length();
    }

    public String getOwner() {
        return null;
    }

    public void setOwner(String owner) {

    }

    public String getGroup() {
        return null;
    }

    public void setGroup(String group) {

    }

    public JFilePermissions getPermissions() {
        return null;
    }

    public void setPermissions(JFilePermissions permissions) {

    }

    public long getAccessTime() {
        return 0L;
    }

    public long getAccessTimeNsec() {
        return 0L;
    }

    public long getCreationTime() {
        return 0L;
    }

    public long getCreationTimeNsec() {
        return 0L;
    }

    public long getModificationTime() {
        // Converts milliseconds to whole seconds by truncating division, so 1500 ms gives 1. A
        // missing file has lastModified 0 and so also gives 0.
        return file.lastModified() / 1000;
    }

    public long getModificationTimeNsec() {
        return 0L;
    }

    public JAcl[] getAcl() {
        return null;
    }

    public void setAcl(JAcl[] acls) {

    }

    public boolean isReadOnly() {
        // canWrite is false for a nonexistent file, so such a file also reports read-only.
        return !file.canWrite();
    }

    public boolean isSystem() {
        return false;
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public boolean isCaseInsensitive() {
        return false;
    }

    public boolean isArchive() {
        return false;
    }

    public void setArchive(boolean archive) {

    }

    public boolean isEncrypted() {
        return false;
    }

    public boolean isCompressed() {
        return false;
    }

    public boolean isSparse() {
        return false;
    }

    public boolean isSparce() {
        return false;
    }

    public boolean isAppendOnly() {
        return false;
    }

    public boolean isImmutable() {
        return false;
    }

    public void setImmutable(boolean immutable) {

    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean exists() {
        return file.exists();
    }

    public void createNewFile() throws IOException {
        this.file.createNewFile();
    }

    public void createNewDirectory() throws IOException {
        this.file.mkdir();
    }

    public void createNewLink(JFile target) throws IOException {
        throw new IOException("");
    }

    public void renameTo(JFile dest) throws IOException {
        // dest must be a JavaFile so that its inner File can be passed to File.renameTo.
        ArgChecks.checkArgument(dest instanceof JavaFile, "");

        this.file.renameTo(((JavaFile) dest).file);
    }

    public void delete() throws IOException {
        this.file.delete();
    }

    /**
     * Works depth-first, emptying each subdirectory before the final delete() of this path. An
     * IOException from listing any directory stops the walk partway through.
     */
    public void deleteRecursive() throws IOException {
        if (this.file.isDirectory()) {
            JFile[] children = this.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    children[i].deleteRecursive();
                } else {
                    children[i].delete();
                }
            }
        }
        this.delete();
    }

    public JFile[] listFiles() throws IOException {
        return listFiles(new WildcardFileFilter(""));
    }

    public JFile[] listFiles(JFileFilter filter) throws IOException {
        ArgChecks.checkNotNull(filter);

        // File.listFiles returns null when this path is not a directory or cannot be read, and
        // that case is raised as an IOException.
        File[] innerFiles = this.file.listFiles();
        if (innerFiles == null) {
            throw new IOException("");
        }

        List files = new ArrayList();

        for (int i = 0; i < innerFiles.length; i++) {
            if (filter.accepts(innerFiles[i].getName())) {
                // The filter sees only the entry's name, while the wrapper is built from the
                // entry's full path.
                files.add(new JavaFile(innerFiles[i].getPath()));
            }
        }

        return (JFile[]) files.toArray(new JFile[files.size()]);
    }

    public JFile getLinkTarget() throws IOException {
        throw new IOException("");
    }

    public JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask mask) throws IOException {
        return new JavaRandomAccessFile(this, flags, mask);
    }

    public JFileSystem getFileSystem() {
        return JavaFileSystem.getInstance();
    }
}
