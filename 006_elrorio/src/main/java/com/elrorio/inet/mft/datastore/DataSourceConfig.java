package com.elrorio.inet.mft.datastore;

/** The database a JdbcDataStore keeps the accounts and groups in (its service descriptor reads as this). */
public interface DataSourceConfig {

    String getUrl();

    String getUsername();

    String getPassword();
}
