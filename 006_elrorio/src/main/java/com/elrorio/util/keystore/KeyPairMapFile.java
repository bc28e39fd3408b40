package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class <code>KeyPairMapFile</code> encapsulates an <code>KeyPairMap</code> which
 * can be loaded from and/or written to a <code>DataSource</code>.
 */
public class KeyPairMapFile {
    private final DataSource source;
    private KeyPairMap map;

    /**
     * Creates an <code>KeyPairMapFile</code> on top of the
     * given data store.
     *
     * @param source data source
     * @throws java.io.IOException if serious data error occurs
     */
    public KeyPairMapFile(DataSource source) throws IOException {
        Assert.notNull(source);
        this.source = source;
        this.map = source.isAvailable() ? load() : new KeyPairMap();
    }

    /**
     * Returns the current <code>KeyPairMap</code> associated with this
     * <code>KeyPairMapFile</code>.
     *
     * @return current key pair map
     * @see #setMap
     */
    public synchronized KeyPairMap getMap() {
        return map;
    }

    /**
     * Takes the given <code>KeyPairMap</code> and associates it with
     * this <code>KeyPairMapFile</code>. It is written out to
     * permanent storage.
     *
     * @param map new key pair map
     * @throws java.io.IOException if serious data error occurs
     * @see #getMap
     */
    public synchronized void setMap(KeyPairMap map) throws IOException {
        Assert.notNull(map);
        OutputStream out = source.getOutputStream();
        try {
            KeyPairMapAssembler.write(map, out);
            this.map = map;
        } finally {
            IOTools.close(out);
        }
    }

    private KeyPairMap load() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return KeyPairMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }
}
