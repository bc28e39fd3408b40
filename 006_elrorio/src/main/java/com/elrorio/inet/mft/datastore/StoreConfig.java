package com.elrorio.inet.mft.datastore;

/** Reads the settings of a file data store (FileStoreServiceDescriptor). */
public interface StoreConfig {

    String getDirectory();
}
