/*
 * Holds nine independent boolean flags, all true for a new set, each read and written through its
 * own getter and setter. The copy constructor, equals and hashCode each cover all nine flags, so
 * two sets are equal exactly when every flag matches. hashCode packs the flags into a nine-bit
 * number, which makes distinct sets always hash differently.
 */
package com.elrorio.inet.vfs;

/**
 * What a user may do in a virtual directory: list, download, upload, append, delete, make and browse.
 * A new set allows everything.
 */
public class AccessPermissions {
    /**
     * Every flag starts true; a restricted set is made by clearing flags with the setters.
     */
    private boolean fileUploadingAllowed = true;
    private boolean fileDownloadingAllowed = true;
    private boolean fileAppendingAllowed = true;
    private boolean fileDeletionAllowed = true;
    private boolean fileListingAllowed = true;
    private boolean directoryMakingAllowed = true;
    private boolean directoryDeletionAllowed = true;
    /**
     * Listing directories is a separate flag from listing files, and browsing into subdirectories
     * is separate again.
     */
    private boolean directoriesListingAllowed = true;
    private boolean subdirectoriesBrowsingAllowed = true;

    public AccessPermissions() {
    }

    /**
     * Copies every flag into a new, independent set; a null argument throws NullPointerException.
     */
    public AccessPermissions(AccessPermissions other) {
        fileUploadingAllowed = other.fileUploadingAllowed;
        fileDownloadingAllowed = other.fileDownloadingAllowed;
        fileAppendingAllowed = other.fileAppendingAllowed;
        fileDeletionAllowed = other.fileDeletionAllowed;
        fileListingAllowed = other.fileListingAllowed;
        directoryMakingAllowed = other.directoryMakingAllowed;
        directoryDeletionAllowed = other.directoryDeletionAllowed;
        directoriesListingAllowed = other.directoriesListingAllowed;
        subdirectoriesBrowsingAllowed = other.subdirectoriesBrowsingAllowed;
    }

    public boolean isFileUploadingAllowed() {
        return fileUploadingAllowed;
    }

    public void setFileUploadingAllowed(boolean allowed) {
        fileUploadingAllowed = allowed;
    }

    public boolean isFileDownloadingAllowed() {
        return fileDownloadingAllowed;
    }

    public void setFileDownloadingAllowed(boolean allowed) {
        fileDownloadingAllowed = allowed;
    }

    public boolean isFileAppendingAllowed() {
        return fileAppendingAllowed;
    }

    public void setFileAppendingAllowed(boolean allowed) {
        fileAppendingAllowed = allowed;
    }

    public boolean isFileDeletionAllowed() {
        return fileDeletionAllowed;
    }

    public void setFileDeletionAllowed(boolean allowed) {
        fileDeletionAllowed = allowed;
    }

    public boolean isFileListingAllowed() {
        return fileListingAllowed;
    }

    public void setFileListingAllowed(boolean allowed) {
        fileListingAllowed = allowed;
    }

    public boolean isDirectoryMakingAllowed() {
        return directoryMakingAllowed;
    }

    public void setDirectoryMakingAllowed(boolean allowed) {
        directoryMakingAllowed = allowed;
    }

    public boolean isDirectoryDeletionAllowed() {
        return directoryDeletionAllowed;
    }

    public void setDirectoryDeletionAllowed(boolean allowed) {
        directoryDeletionAllowed = allowed;
    }

    public boolean isDirectoriesListingAllowed() {
        return directoriesListingAllowed;
    }

    public void setDirectoriesListingAllowed(boolean allowed) {
        directoriesListingAllowed = allowed;
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return subdirectoriesBrowsingAllowed;
    }

    public void setSubdirectoriesBrowsingAllowed(boolean allowed) {
        subdirectoriesBrowsingAllowed = allowed;
    }

    /**
     * A null or non-AccessPermissions argument fails the instanceof test and gives false.
     */
    public boolean equals(Object object) {
        if (!(object instanceof AccessPermissions))
            return false;
        AccessPermissions other = (AccessPermissions) object;
        // The comparison runs over every flag, so a flag added later must be added here, in the
        // copy constructor and in hashCode too.
        return fileUploadingAllowed == other.fileUploadingAllowed
            && fileDownloadingAllowed == other.fileDownloadingAllowed
            && fileAppendingAllowed == other.fileAppendingAllowed
            && fileDeletionAllowed == other.fileDeletionAllowed
            && fileListingAllowed == other.fileListingAllowed
            && directoryMakingAllowed == other.directoryMakingAllowed
            && directoryDeletionAllowed == other.directoryDeletionAllowed
            && directoriesListingAllowed == other.directoriesListingAllowed
            && subdirectoriesBrowsingAllowed == other.subdirectoriesBrowsingAllowed;
    }

    /**
     * Each step doubles the result and adds one flag as a bit, so uploading ends as the 256 bit
     * and browsing as the 1 bit. All flags true gives 511, all false gives 0, and only uploading
     * false gives 255.
     */
    public int hashCode() {
        int result = 0;
        result = 2 * result + (fileUploadingAllowed ? 1 : 0);
        result = 2 * result + (fileDownloadingAllowed ? 1 : 0);
        result = 2 * result + (fileAppendingAllowed ? 1 : 0);
        result = 2 * result + (fileDeletionAllowed ? 1 : 0);
        result = 2 * result + (fileListingAllowed ? 1 : 0);
        result = 2 * result + (directoryMakingAllowed ? 1 : 0);
        result = 2 * result + (directoryDeletionAllowed ? 1 : 0);
        result = 2 * result + (directoriesListingAllowed ? 1 : 0);
        result = 2 * result + (subdirectoriesBrowsingAllowed ? 1 : 0);
        return result;
    }
}
