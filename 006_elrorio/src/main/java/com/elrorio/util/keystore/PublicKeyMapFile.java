/*
 * Keeps an in-memory PublicKeyMap backed by a DataSource. The constructor loads the map through
 * PublicKeyMapAssembler when the source is available and otherwise starts empty. setMap writes the
 * new map out before adopting it.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyMapFile {

    private final DataSource source;

    private PublicKeyMap map;

    /**
     * Constructor
     */
    public PublicKeyMapFile(DataSource source) throws IOException {
        Assert.notNull(source);
        this.source = source;
        // For an unavailable source the map starts empty, and nothing is written until setMap is
        // called.
        this.map = this.source.isAvailable() ? load() : new PublicKeyMap();
    }

    public synchronized PublicKeyMap getMap() {
        return map;
    }

    public synchronized void setMap(PublicKeyMap map) throws IOException {
        Assert.notNull(map);
        OutputStream stream = source.getOutputStream();

        try {
            PublicKeyMapAssembler.write(map, stream);
            // Assigned only after the write succeeds, so a failed write keeps the previous map.
            // Edits made to the map returned by getMap are not persisted until setMap is called
            // with it.
            this.map = map;
        } finally {
            IOTools.close(stream);
        }
    }

    private PublicKeyMap load() throws IOException {
        InputStream stream = source.getInputStream();

        try {
            return PublicKeyMapAssembler.read(stream);
        } finally {
            IOTools.close(stream);
        }
    }

}
