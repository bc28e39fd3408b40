/*
 * Reads and writes java.util.Properties in the standard text format through Properties.load and
 * store. The static helpers also serve callers that have no codec instance.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesSerializer implements StreamCodec<Properties> {

    public static Properties loadProperties(InputStream input) throws IOException {
        Properties properties = new Properties();
        properties.load(input);
        return properties;
    }

    public static void storeProperties(Properties properties, OutputStream output) throws IOException {
        // Store writes a comment line from the given text ahead of the entries, and load skips
        // comment lines. Neither call closes the stream.
        properties.store(output, "");
    }

    @Override
    public Properties read(InputStream input) throws IOException {
        return loadProperties(input);
    }

    @Override
    public void write(Properties properties, OutputStream output) throws IOException {
        storeProperties(properties, output);
    }
}
