/*
 * Serializes a list of jar entry sources into a jar stream that begins with the stored manifest.
 */
package com.elrorio.util.io;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * A JarEntryWriter object writes the content in the JarEntrySource List to the serialized output stream.
 */
public class JarEntryWriter implements Serializer2<List<JarEntrySource>> {

    private final Manifest manifest;

    public JarEntryWriter(Manifest manifest) {

        ArgChecks.checkNotNull(manifest);
        this.manifest = manifest;
    }

    @Override
    public void write(List<JarEntrySource> jarEntries, OutputStream out) throws IOException {

        // The JarOutputStream constructor writes the manifest first, and each entry then writes
        // itself in list order.
        JarOutputStream jarOut = new JarOutputStream(out, manifest);
        for (JarEntrySource jarEntry : jarEntries) jarEntry.writeTo(jarOut);
        // Closing the jar stream finishes the archive and also closes the caller's stream.
        IoUtils.closeQuietly(jarOut);
    }
}
