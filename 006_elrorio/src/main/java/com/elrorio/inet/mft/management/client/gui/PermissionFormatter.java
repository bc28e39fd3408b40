/*
 * Converts AccessPermissions to and from a fixed nine-character string, with one position per
 * permission and '-' for a denied one. Both methods use the same position order, so a string made
 * by toPermissionString reads back to the same nine flags in fromPermissionString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.util.event.Event;

final class PermissionFormatter {
    /**
     * Letters repeat: 'R' marks both file read (position 0) and directory delete (position 7), and
     * 'D' marks both file delete (2) and directory listing (5), so only the position tells them
     * apart.
     */
    private static final char READ_FLAG = 'R';
    private static final char WRITE_FLAG = 'W';
    private static final char DELETE_FLAG = 'D';
    private static final char APPEND_FLAG = 'A';
    private static final char LIST_FLAG = 'F';
    private static final char DIRECTORY_LIST_FLAG = 'D';
    private static final char DIRECTORY_MAKE_FLAG = 'M';
    private static final char DIRECTORY_DELETE_FLAG = 'R';
    private static final char SUBDIRECTORY_FLAG = 'I';
    private static final char NO_FLAG = '-';

    public String toPermissionString(AccessPermissions permissions) {
        boolean toggled = Event.toggled;
        StringBuffer buffer = new StringBuffer();
        // Example: all permissions allowed gives RWDAFDMRI; only downloading and file listing
        // allowed gives R---F----.
        buffer.append(permissions.isFileDownloadingAllowed() ? READ_FLAG : NO_FLAG);
        buffer.append(permissions.isFileUploadingAllowed() ? WRITE_FLAG : NO_FLAG);
        buffer.append(permissions.isFileDeletionAllowed() ? DELETE_FLAG : NO_FLAG);
        buffer.append(permissions.isFileAppendingAllowed() ? APPEND_FLAG : NO_FLAG);
        buffer.append(permissions.isFileListingAllowed() ? LIST_FLAG : NO_FLAG);
        buffer.append(permissions.isDirectoriesListingAllowed() ? DIRECTORY_LIST_FLAG : NO_FLAG);
        buffer.append(permissions.isDirectoryMakingAllowed() ? DIRECTORY_MAKE_FLAG : NO_FLAG);
        buffer.append(permissions.isDirectoryDeletionAllowed() ? DIRECTORY_DELETE_FLAG : NO_FLAG);
        buffer.append(permissions.isSubdirectoriesBrowsingAllowed() ? SUBDIRECTORY_FLAG : NO_FLAG);
        String permissionString = buffer.toString();
        if (Event.toggled) {
            Event.toggled = !toggled;
        }
        return permissionString;
    }

    public AccessPermissions fromPermissionString(String permissionString) {
        boolean toggled = Event.toggled;
        AccessPermissions permissions = new AccessPermissions();
        // Each position is compared only with its own letter, so any other character, not just
        // '-', reads as denied; a string shorter than nine characters makes charAt throw
        // StringIndexOutOfBoundsException.
        permissions.setFileDownloadingAllowed(permissionString.charAt(0) == READ_FLAG);
        permissions.setFileUploadingAllowed(permissionString.charAt(1) == WRITE_FLAG);
        permissions.setFileDeletionAllowed(permissionString.charAt(2) == DELETE_FLAG);
        permissions.setFileAppendingAllowed(permissionString.charAt(3) == APPEND_FLAG);
        permissions.setFileListingAllowed(permissionString.charAt(4) == LIST_FLAG);
        permissions.setDirectoriesListingAllowed(permissionString.charAt(5) == DIRECTORY_LIST_FLAG);
        permissions.setDirectoryMakingAllowed(permissionString.charAt(6) == DIRECTORY_MAKE_FLAG);
        permissions.setDirectoryDeletionAllowed(permissionString.charAt(7) == DIRECTORY_DELETE_FLAG);
        permissions.setSubdirectoriesBrowsingAllowed(permissionString.charAt(8) == SUBDIRECTORY_FLAG);
        if (toggled) {
            Event.toggled = !Event.toggled;
        }
        return permissions;
    }
}
