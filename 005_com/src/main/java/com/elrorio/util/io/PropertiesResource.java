/*
 * Loads and stores a Properties set through a StreamResource, optionally passing chosen entries
 * through a Converter. store first runs encode, which applies convert to the values of the listed
 * keys, and then writes the result. load reads the stream and then runs decode, which applies
 * convertBack to the same keys. With no converter both steps return their input untouched, and
 * each call opens one stream from the resource and closes it in a finally block whether or not the
 * work succeeds.
 */
package com.elrorio.util.io;

import com.elrorio.util.CollectionFactory;
import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.collect.FilterIterators;
import com.elrorio.util.collect.Iterators;
import com.elrorio.util.conversion.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class PropertiesResource implements Loadable<Properties> {

    protected final StreamResource resource;
    /**
     * Names of the entries to convert; entries not listed are stored and loaded as they are.
     */
    protected final List<String> keys;
    protected final Converter converter;

    public PropertiesResource(StreamResource resource, Converter converter, String... keys) {
        ArgChecks.checkNotNull(resource);

        this.resource = resource;
        this.keys = CollectionFactory.linkedListOf(keys);
        this.converter = converter;
    }

    /**
     * Resolves to the main constructor with a null converter and no keys, so values are stored and
     * loaded unchanged.
     */
    public PropertiesResource(StreamResource resource) {
        this(resource, null);
    }

    @Override
    public boolean isWritable() {
        return resource.writeAllowed();
    }

    @Override
    public boolean isReadable() {
        return resource.readAllowed();
    }

    @Override
    public void store(Properties value) throws IOException {
        Properties encrypted = encode(value);
        OutputStream output = resource.getOutputStream();
        try {
            encrypted.store(output, "");
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    @Override
    public Properties load() throws IOException {
        Properties value = new Properties();
        InputStream input = resource.getInputStream();
        try {
            value.load(input);
            return decode(value);
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    public StreamResource getResource() {
        return resource;
    }

    @Override
    public String toString() {
        return strings[0] + resource + strings[1] + keys + "";
    }

    protected Properties encode(Properties properties) throws IOException {
        if (converter == null) {
            return properties;
        }
        try {
            // Works on a clone so the caller's properties are not changed, and takes the keys from
            // the original so that putting values into the clone does not disturb the iteration.
            Properties encoded = (Properties) properties.clone();
            // Only keys present both in the properties and in keys are visited.
            Iterator<Object> names = FilterIterators.filter(properties.keySet().iterator(), new ContainsFilter());
            Iterators.forEach(names, new PropertiesUpdater(encoded));
            return encoded;
        } catch (Exception failure) {
            throw IoUtils.toIOException(failure);
        }
    }

    protected Properties decode(Properties properties) throws IOException {
        if (converter == null) {
            return properties;
        }
        try {
            // Mirrors encode with convertBack, so a value stored through this resource reads back
            // as it was whenever the converter's two directions undo each other.
            Properties decoded = (Properties) properties.clone();
            Iterator<Object> names = FilterIterators.filter(properties.keySet().iterator(), new ContainsFilter());
            Iterators.forEach(names, new PropertyEncryptor(decoded));
            return decoded;
        } catch (Exception failure) {
            throw IoUtils.toIOException(failure);
        }
    }

    private class ContainsFilter implements Filter<Object> {

        public boolean accept(Object value) {
            return keys.contains(value);
        }
    }

    /**
     * Replaces one entry of the Properties it was given with converter.convert of its value;
     * encode applies it to the clone.
     */
    private class PropertiesUpdater implements Consumable<Object> {

        private final Properties properties;

        public PropertiesUpdater(Properties properties) {
            this.properties = properties;
        }

        public void write(Object key) throws IOException {
            Object value = properties.get(key);
            properties.put(key, (value == null) ? null : converter.convert((String) value));
        }
    }

    /**
     * Replaces one entry of the Properties it was given with converter.convertBack of its value;
     * decode applies it to the clone.
     */
    private class PropertyEncryptor implements Consumable<Object> {

        private final Properties properties;

        private PropertyEncryptor(Properties properties) {
            this.properties = properties;
        }

        public void write(Object key) throws IOException {
            Object value = properties.get(key);
            properties.put(key, (value == null) ? null : converter.convertBack((String) value));
        }
    }

    private static final String[] strings = new String[2];

    // Unmasks the class's message strings.
    static {
        String[] cur = strings;
        int idx = 0;
        String enc = "";
        int state = -1;
        decode:
        for (; ; ) {
            int prev = state;
            char[] chars = enc.toCharArray();
            int len = chars.length;
            for (int k = 0; len > k; k++) {
                char ch = chars[k];
                int key;
                switch (k % 5) {
                    case 0:
                        key = 113; break;
                    case 1:
                        key = 10; break;
                    case 2:
                        key = 122; break;
                    case 3:
                        key = 122; break;
                    default:
                        key = 70; break;
                }
                chars[k] = (char) (ch ^ key);
            }
            String decoded = new String(chars).intern();
            switch (prev) {
                case 0:
                    cur[idx] = decoded;
                    break decode;
                default:
                    cur[idx] = decoded;
                    cur = strings;
                    idx = 1;
                    enc = "";
                    state = 0;
                    break;
            }
        }
    }
}
