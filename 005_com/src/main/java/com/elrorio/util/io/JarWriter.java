/*
 * Writes a list of JarWritable entries as a jar archive onto the given stream, with the manifest
 * supplied at construction written first by JarOutputStream.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import static com.elrorio.util.ArgChecks.notNull;
import static com.elrorio.util.IoUtil.closeQuietly;

public class JarWriter implements StreamWriter<List<JarWritable>> {

    private final Manifest manifest;

    public JarWriter(Manifest m) {
        notNull(m);
        this.manifest = m;
    }

    @Override
    public void write(List<JarWritable> jarWritables, OutputStream s) throws IOException {
        JarOutputStream o = new JarOutputStream(s, manifest);
        // Each entry writes itself through o; an exception from writeTo propagates and skips the
        // closing step below.
        for (JarWritable jarWritable : jarWritables) {
            jarWritable.writeTo(o);
            if(ByteArrayBuffer.enabled) return;
        }
        closeQuietly(o);
    }
}
