package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.AccountTemplate;

/** Writes the settings of an SQL query authentication (SqlAuthenticator). */
public interface SqlSettingsBuilder {

    /**
     * The write side of SqlSettings; each setter pairs with the getter of the same name there.
     */
    void setUri(String uri);

    void setUsername(String username);

    void setPassword(String password);

    void setQuery(String query);

    void setDataStore(AccountTemplate template);

    void setHasher(Hasher hasher);

    void setPasswordMode(String passwordMode);
}
