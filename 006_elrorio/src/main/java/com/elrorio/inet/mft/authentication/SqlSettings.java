package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountTemplate;

/** Reads the settings of an SQL query authentication (SqlAuthenticator). */
public interface SqlSettings {

    String getUri();

    String getUsername();

    String getPassword();

    String getQuery();

    AccountTemplate getDataStore();

    Hasher getHasher();

    /**
     * The mode is a plain string, not checked here.
     */
    String getPasswordMode();
}
