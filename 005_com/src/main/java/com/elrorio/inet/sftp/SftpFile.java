/*
 * Immutable description of one remote file entry: name, type, size, owner, group, permissions, and
 * access and modification times. The constructor rejects a null name or type, turns a null owner
 * or group into an empty string, and accepts null permissions, which both permission getters treat
 * as absent.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.file.PosixFilePermissionsFormat;
import com.elrorio.util.file.PosixFilePermissions;
import com.elrorio.util.file.UnixFileType;

@SuppressWarnings("squid:S3008")
public class SftpFile {

    private final String filename;

    private final UnixFileType fileType;

    private final long filesize;

    private final String owner;

    private final String group;

    private final PosixFilePermissions permissions;

    private final long accessTime;

    private final long modificationTime;

    public SftpFile(String filename, UnixFileType fileType,
                    long filesize, String owner, String group,
                    PosixFilePermissions permissions, long accessTime, long modificationTime) {

        ArgChecks.notNull(filename);
        this.filename = filename;
        ArgChecks.notNull(fileType);
        this.fileType = fileType;
        this.filesize = filesize;
        this.owner = owner != null ? owner : "";
        this.group = group != null ? group : "";
        this.permissions = permissions;
        this.accessTime = accessTime;
        this.modificationTime = modificationTime;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Always returns an empty string. It does not build a listing line from the fields.
     */
    public String getLongName() {
        return "";
    }

    /**
     * Only the DIRECTORY file type counts. No other type is treated as a directory.
     */
    public boolean isDirectory() {
        return fileType == UnixFileType.DIRECTORY;
    }

    public long getFilesize() {
        return filesize;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Numeric form from PosixFilePermissionsFormat.format, or 0 when no permissions were given.
     */
    public int getPermissions() {
        return permissions != null
                ? PosixFilePermissionsFormat.format(permissions)
                : 0;
    }

    /**
     * Puts the file type's lsCode in front of the formatted permission string. Returns an empty
     * string when permissions are null.
     */
    public String getPermission() {
        return permissions != null ?
                fileType.lsCode + PosixFilePermissionsFormat.formatString(permissions) :
                "";
    }

    public long getAccessTime() {
        return accessTime;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    @Override
    public String toString() {
        return filename;
    }
}
