/*
 * Holds one entry of a machine listing: a fixed pathname plus facts set afterwards, each null
 * until its setter is called. Standard facts have typed fields, the type and perm facts have their
 * own nested classes, and any other fact goes into a name-to-value map. The entry is created with
 * its pathname and then filled through the setters; nothing here reads listing text.
 */
package com.elrorio.inet.ftp;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of a machine listing (MLSD/MLST, RFC 3659): the pathname and its facts.
 */
public class MLSEntry {

    private final String pathname;
    /**
     * A Long rather than a long, so a missing size fact stays null instead of reading as 0.
     */
    private Long size;
    private Date lastModificationDate;
    private Date creationDate;
    private Type type;
    private String uniqueId;
    private Permissions permissions;
    private String language;
    private String mediaType;
    private String charset;
    /**
     * A LinkedHashMap keeps facts in the order they were added; the map is raw and holds the
     * String names and values that setAdditionalFact puts in.
     */
    private final Map additionalFacts = new LinkedHashMap();

    public MLSEntry(String pathname) {
        this.pathname = pathname;
    }

    public String getPathname() {
        return pathname;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    /**
     * Both dates are stored as the Date objects passed in, with no time zone conversion here.
     */
    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Null until setType is called; see Type for how to compare it with the constants.
     */
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    /**
     * Stores the object itself, so later changes to that Permissions object show through this
     * entry.
     */
    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Facts the entry carries besides the standard ones, by name.
     */
    public Map getAdditionalFacts() {
        // Returns the live map, not a copy, so changes made through it alter the entry.
        return additionalFacts;
    }

    public void setAdditionalFact(String name, String value) {
        // A second fact of the same name replaces the first value.
        additionalFacts.put(name, value);
    }

    /**
     * The type fact; an operating-system specific type carries the name of its system.
     */
    public static class Type {

        /**
         * The standard types have an empty OS name; a type specific to one system carries that
         * system's name instead.
         */
        public static final Type FILE = new Type("", "file");
        /**
         * cdir and pdir name the listed directory itself and its parent, apart from DIRECTORY for
         * other subdirectories.
         */
        public static final Type CURRENT_DIRECTORY = new Type("", "cdir");
        public static final Type PARENT_DIRECTORY = new Type("", "pdir");
        public static final Type DIRECTORY = new Type("", "dir");

        private final String osName;
        private final String name;

        /**
         * Type does not override equals, so a comparison against FILE or DIRECTORY, by == or
         * equals, matches only when that same constant object was stored.
         */
        public Type(String osName, String name) {
            this.osName = osName;
            this.name = name;
        }

        public String getOsName() {
            return osName;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The perm fact: what the client may do with the entry.
     */
    public static class Permissions {
        /**
         * Every flag starts false, so a Permissions object grants nothing until the matching
         * setter is called.
         */
        private boolean fileAppendingAllowed;
        private boolean fileCreationAllowed;
        private boolean deletionAllowed;
        private boolean directoryEnteringAllowed;
        private boolean renamingAllowed;
        private boolean listingAllowed;
        private boolean directoryCreationAllowed;
        private boolean directoryPurgingAllowed;
        private boolean fileReadingAllowed;
        private boolean fileWritingAllowed;

        public boolean isFileAppendingAllowed() {
            return fileAppendingAllowed;
        }

        public void setFileAppendingAllowed(boolean fileAppendingAllowed) {
            this.fileAppendingAllowed = fileAppendingAllowed;
        }

        public boolean isFileCreationAllowed() {
            return fileCreationAllowed;
        }

        public void setFileCreationAllowed(boolean fileCreationAllowed) {
            this.fileCreationAllowed = fileCreationAllowed;
        }

        public boolean isDeletionAllowed() {
            return deletionAllowed;
        }

        public void setDeletionAllowed(boolean deletionAllowed) {
            this.deletionAllowed = deletionAllowed;
        }

        public boolean isDirectoryEnteringAllowed() {
            return directoryEnteringAllowed;
        }

        public void setDirectoryEnteringAllowed(boolean directoryEnteringAllowed) {
            this.directoryEnteringAllowed = directoryEnteringAllowed;
        }

        public boolean isRenamingAllowed() {
            return renamingAllowed;
        }

        public void setRenamingAllowed(boolean renamingAllowed) {
            this.renamingAllowed = renamingAllowed;
        }

        public boolean isListingAllowed() {
            return listingAllowed;
        }

        public void setListingAllowed(boolean listingAllowed) {
            this.listingAllowed = listingAllowed;
        }

        public boolean isDirectoryCreationAllowed() {
            return directoryCreationAllowed;
        }

        public void setDirectoryCreationAllowed(boolean directoryCreationAllowed) {
            this.directoryCreationAllowed = directoryCreationAllowed;
        }

        public boolean isDirectoryPurgingAllowed() {
            return directoryPurgingAllowed;
        }

        public void setDirectoryPurgingAllowed(boolean directoryPurgingAllowed) {
            this.directoryPurgingAllowed = directoryPurgingAllowed;
        }

        public boolean isFileReadingAllowed() {
            return fileReadingAllowed;
        }

        public void setFileReadingAllowed(boolean fileReadingAllowed) {
            this.fileReadingAllowed = fileReadingAllowed;
        }

        public boolean isFileWritingAllowed() {
            return fileWritingAllowed;
        }

        public void setFileWritingAllowed(boolean fileWritingAllowed) {
            this.fileWritingAllowed = fileWritingAllowed;
        }
    }
}
