package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountTemplate;

/** Reads the settings of a database-login authentication (DbConnectionAuthenticator). */
public interface DbConnectionSettings {

    /**
     * The JDBC URL that the database login is tried against.
     */
    String getJdbcUrl();

    AccountTemplate getDataStore();
}
