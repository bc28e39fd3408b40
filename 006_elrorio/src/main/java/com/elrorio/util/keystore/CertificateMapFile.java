/*
 * Keeps an in-memory CertificateMap tied to a DataSource. The constructor reads the map through
 * CertificateMapAssembler.read when the source reports data, and otherwise starts with an empty
 * map. setMap serializes the whole map through CertificateMapAssembler.write and replaces the held
 * map only after that write returns.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CertificateMapFile {
    public CertificateMapFile(final DataSource source) throws IOException {
        Assert.notNull(source);
        this.source = source;
        // An I/O or parse failure while loading propagates out of the constructor, so no
        // half-loaded instance exists.
        this.map = this.source.isAvailable() ? this.load() : new CertificateMap();
    }

    public synchronized CertificateMap getMap() {
        return this.map;
    }

    public synchronized void setMap(final CertificateMap map) throws IOException {
        Assert.notNull(map);
        final OutputStream outputStream = this.source.getOutputStream();
        try {
            CertificateMapAssembler.write(map, outputStream);
            // Reached only if the write did not throw, so a failed write leaves the previous map
            // in place.
            this.map = map;
        } finally {
            IOTools.close(outputStream);
        }
    }

    private CertificateMap load() throws IOException {
        final InputStream inputStream = this.source.getInputStream();
        try {
            return CertificateMapAssembler.read(inputStream);
        } finally {
            IOTools.close(inputStream);
        }
    }

    private final DataSource source;
    private CertificateMap map;
}
