package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountTemplate;

/** Writes the settings of a database-login authentication (DbConnectionAuthenticator). */
public interface DbConnectionSettingsBuilder {

    /**
     * The write side of DbConnectionSettings.
     */
    void setJdbcUrl(String jdbcUrl);

    void setDataStore(AccountTemplate template);
}
