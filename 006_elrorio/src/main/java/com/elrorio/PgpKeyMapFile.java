/*
 * Keeps the key store's PGP key rings in memory. They are read from the data source at
 * construction when it is available; otherwise the map starts empty. setMap writes a new map to
 * the source before it replaces the in-memory one, and both accessors share the instance lock.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The PGP key rings (<code>ConfigurationValues</code>) of the key store, loaded from and written to a
 * <code>DataSource</code>, as <code>KeyPairMapFile</code> keeps the key pairs.
 */
public class PgpKeyMapFile {

    private final DataSource source;
    private ConfigurationValues map;

    public PgpKeyMapFile(DataSource source) throws IOException {
        Assert.notNull(source);
        this.source = source;
        this.map = source.isAvailable() ? load() : new ConfigurationValues();
    }

    public synchronized ConfigurationValues getMap() {
        return map;
    }

    public synchronized void setMap(ConfigurationValues map) throws IOException {
        Assert.notNull(map);
        OutputStream out = source.getOutputStream();
        try {
            map.write(out);
            // Assigned only after write returns, so if writing throws, getMap still returns the
            // previous map.
            this.map = map;
        } finally {
            IOTools.close(out);
        }
    }

    private ConfigurationValues load() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return ConfigurationValues.read(in);
        } finally {
            IOTools.close(in);
        }
    }
}
