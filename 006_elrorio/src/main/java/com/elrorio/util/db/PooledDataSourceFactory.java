/*
 * Holds a JDBC URL and credentials and opens a new DriverManager connection on each getConnection
 * call. create returns this same instance, and the getters expose the stored values.
 */
package com.elrorio.util.db;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** Opens connections to a database given by its JDBC URL and credentials (through DriverManager). */
public class PooledDataSourceFactory {

    private final String url;
    private final String user;
    private final String password;

    public PooledDataSourceFactory(String url, String user, String password) {
        // Only the URL is required; user and password may be null and go to DriverManager as
        // given.
        Assert.notNull(url);
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public PooledDataSourceFactory create() {
        return this;
    }

    public String getUri() {
        return url;
    }

    public String getUsername() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
