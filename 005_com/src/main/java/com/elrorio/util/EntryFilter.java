package com.elrorio.util;

/**
 * An object to specify what are particular {@link FileAttributes2 FileAttributes} of a file or a directory entry
 * that you are interested in.
 *
 * @see FileAttributes2
 * @see DefaultEntryFilter
 */
public interface EntryFilter {

    /**
     * A default file attributes filter.
     */
    EntryFilter DEFAULT = new DefaultEntryFilter();

    /**
     * Accept each {@link FileAttributes2 FileAttributes} or specific one and return a flag indicating
     * either the entry matches the criteria or not.
     *
     * @param              attrs file attributes to validate
     * @return {@code true} if file attributes are matching the criteria
     */
    boolean accept(FileAttributes2 attrs);

}
