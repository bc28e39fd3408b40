package com.elrorio.util.serialization;

/**
 * Makes the data file kept at a path.
 */
public interface DataFileFactory {

    /**
     * Builds the data file for path; reading and writing happen later through it.
     */
    DataFile create(String path);
}
