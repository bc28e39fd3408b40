/*
 * Converts AccessPermissions to and from a nine-character code with one position per permission.
 * Each position holds that permission's letter when it is allowed and '-' when it is not. A fully
 * allowed set formats as "RWDAFDMRI" and an empty one as "---------".
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccessPermissions;

final class PermissionsCodec
{
    /**
     * Some letters repeat (D at positions 2 and 5, R at 0 and 7), so a letter's meaning comes from
     * its position, not its value.
     */
    private static final char DOWNLOAD_FLAG = 'R';
    private static final char UPLOAD_FLAG = 'W';
    private static final char DELETE_FLAG = 'D';
    private static final char APPEND_FLAG = 'A';
    private static final char LIST_FILES_FLAG = 'F';
    private static final char LIST_DIRS_FLAG = 'D';
    private static final char MAKE_DIR_FLAG = 'M';
    private static final char REMOVE_DIR_FLAG = 'R';
    private static final char BROWSE_SUBDIRS_FLAG = 'I';
    private static final char NO_PERMISSION_CHAR = '-';

    /**
     * Appends one character per permission in a fixed order; parsePermissions reads positions in
     * the same order, so both must change together.
     */
    public String formatPermissions(AccessPermissions permissions)
    {
        StringBuffer permissionsCode = new StringBuffer();
        permissionsCode.append(permissions.isFileDownloadingAllowed() ? DOWNLOAD_FLAG : NO_PERMISSION_CHAR);
        permissionsCode.append(permissions.isFileUploadingAllowed() ? UPLOAD_FLAG : NO_PERMISSION_CHAR);
        permissionsCode.append(permissions.isFileDeletionAllowed() ? DELETE_FLAG : NO_PERMISSION_CHAR);
        permissionsCode.append(permissions.isFileAppendingAllowed() ? APPEND_FLAG : NO_PERMISSION_CHAR);
        permissionsCode.append(permissions.isFileListingAllowed() ? LIST_FILES_FLAG : NO_PERMISSION_CHAR);
        permissionsCode.append(permissions.isDirectoriesListingAllowed() ? LIST_DIRS_FLAG : NO_PERMISSION_CHAR);
        permissionsCode.append(permissions.isDirectoryMakingAllowed() ? MAKE_DIR_FLAG : NO_PERMISSION_CHAR);
        permissionsCode.append(permissions.isDirectoryDeletionAllowed() ? REMOVE_DIR_FLAG : NO_PERMISSION_CHAR);
        permissionsCode.append(permissions.isSubdirectoriesBrowsingAllowed() ? BROWSE_SUBDIRS_FLAG : NO_PERMISSION_CHAR);
        return permissionsCode.toString();
    }

    /**
     * Reads positions 0 to 8; any character other than the expected letter, including '-' or
     * lowercase, means not allowed. A code shorter than nine characters throws
     * StringIndexOutOfBoundsException, and characters after position 8 are ignored. Example:
     * "R-D------" allows only downloading and file deletion.
     */
    public AccessPermissions parsePermissions(String permissionsCode)
    {
        AccessPermissions accessPermissions = new AccessPermissions();
        accessPermissions.setFileDownloadingAllowed(permissionsCode.charAt(0) == DOWNLOAD_FLAG);
        accessPermissions.setFileUploadingAllowed(permissionsCode.charAt(1) == UPLOAD_FLAG);
        accessPermissions.setFileDeletionAllowed(permissionsCode.charAt(2) == DELETE_FLAG);
        accessPermissions.setFileAppendingAllowed(permissionsCode.charAt(3) == APPEND_FLAG);
        accessPermissions.setFileListingAllowed(permissionsCode.charAt(4) == LIST_FILES_FLAG);
        accessPermissions.setDirectoriesListingAllowed(permissionsCode.charAt(5) == LIST_DIRS_FLAG);
        accessPermissions.setDirectoryMakingAllowed(permissionsCode.charAt(6) == MAKE_DIR_FLAG);
        accessPermissions.setDirectoryDeletionAllowed(permissionsCode.charAt(7) == REMOVE_DIR_FLAG);
        accessPermissions.setSubdirectoriesBrowsingAllowed(permissionsCode.charAt(8) == BROWSE_SUBDIRS_FLAG);
        return accessPermissions;
    }
}
