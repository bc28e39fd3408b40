package com.elrorio.inet.mft.datastore;

/** Receives a JdbcDataStore's database settings (its service descriptor is filled as this). */
public interface ConnectionSettings {

    void setUrl(String url);

    void setUsername(String username);

    void setPassword(String password);
}
