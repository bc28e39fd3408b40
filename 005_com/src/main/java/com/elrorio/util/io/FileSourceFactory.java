/*
 * SourceFactory that hands each name to a new FileSource; close has nothing to release.
 */
package com.elrorio.util.io;

public class FileSourceFactory implements SourceFactory<String> {

    @Override
    public StreamResource open(String name) throws SourceException {
        return new FileSource(name);
    }

    @Override
    public void close() {}
}
