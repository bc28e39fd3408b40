/*
 * Describes a file that may be local or remote. Name, path, parent and file system need no I/O.
 * Type, size, ownership, permissions, three timestamps with their nanosecond parts, ACL and
 * attribute flags, plus create, link, rename, delete and listing, may all throw IOException.
 * getRandomAccessFile opens the content for reading and writing under open flags and an access
 * mask.
 */
package com.elrorio.inet.file;

import java.io.IOException;

/** A file of a file system, local ({@link JavaFile}) or remote (an SFTP file); the attribute calls of a remote file may fail. */
public interface JFile {

    String getFilename();

    String getPath();

    JFile getParentFile();

    JFileType getType() throws IOException;

    boolean isDirectory() throws IOException;

    long getFilesize() throws IOException;

    String getOwner() throws IOException;

    void setOwner(String owner) throws IOException;

    String getGroup() throws IOException;

    void setGroup(String group) throws IOException;

    JFilePermissions getPermissions() throws IOException;

    void setPermissions(JFilePermissions permissions) throws IOException;

    long getAccessTime() throws IOException;

    long getAccessTimeNsec() throws IOException;

    long getCreationTime() throws IOException;

    long getCreationTimeNsec() throws IOException;

    long getModificationTime() throws IOException;

    long getModificationTimeNsec() throws IOException;

    JAcl[] getAcl() throws IOException;

    void setAcl(JAcl[] acls) throws IOException;

    boolean isReadOnly() throws IOException;

    boolean isSystem() throws IOException;

    boolean isHidden() throws IOException;

    boolean isCaseInsensitive() throws IOException;

    boolean isArchive() throws IOException;

    void setArchive(boolean archive) throws IOException;

    boolean isEncrypted() throws IOException;

    boolean isCompressed() throws IOException;

    boolean isSparse() throws IOException;

    boolean isAppendOnly() throws IOException;

    boolean isImmutable() throws IOException;

    void setImmutable(boolean immutable) throws IOException;

    boolean isSync() throws IOException;

    void setSync(boolean sync) throws IOException;

    boolean exists() throws IOException;

    void createNewFile() throws IOException;

    void createNewDirectory() throws IOException;

    void createNewLink(JFile target) throws IOException;

    void renameTo(JFile dest) throws IOException;

    void delete() throws IOException;

    void deleteRecursive() throws IOException;

    JFile[] listFiles() throws IOException;

    /**
     * The filter can decide by JFile or by name alone, because JFileFilter offers both checks.
     */
    JFile[] listFiles(JFileFilter filter) throws IOException;

    JFile getLinkTarget() throws IOException;

    /**
     * The mask carries ACE4 access bits as in JAcl.Mask, for example WRITE_DATA.
     */
    JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask mask) throws IOException;

    JFileSystem getFileSystem();
}
