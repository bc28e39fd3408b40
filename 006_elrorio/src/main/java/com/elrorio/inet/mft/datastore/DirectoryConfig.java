package com.elrorio.inet.mft.datastore;

/** Writes the settings of a file data store (FileStoreServiceDescriptor). */
public interface DirectoryConfig {

    void setDirectory(String directory);
}
