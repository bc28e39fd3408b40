package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Lists;
import com.elrorio.util.collection.Iterations;
import com.elrorio.util.collection.Iterators;
import com.elrorio.util.crypto.StringEncryptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * A {@link java.util.Properties}-based {@link Storage} that reads and writes
 * properties through a {@link StreamResource}.
 */
public class PropertiesStorage implements Storage<Properties> {

    protected final StreamResource source;

    protected final List<String> keys;

    protected final StringEncryptor target;

    // Mode switch consulted by the storage classes of this package; 0 is the normal mode
    public static int flag;

    private static final String[] TEXTS = { decode(""), decode("") };

    // Applies this class's XOR mask to an embedded string
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 1;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Constructs a properties storage using the specified {@link StreamResource}
     *
     * @param source stream resource
     * @param target transformer used when reading and writing; {@code null} disables it
     * @param keys collection of property keys
     */
    public PropertiesStorage(StreamResource source, StringEncryptor target, String... keys) {
        ArgChecks.checkNotNull(source);

        this.source = source;
        this.keys = Lists.asList(keys);
        this.target = target;
    }

    /**
     * Constructs a properties storage using the specified {@link StreamResource}
     *
     * @param source stream resource
     */
    public PropertiesStorage(StreamResource source) {
        this(source, null);
    }

    /**
     * Determines whether underlying storage is writable
     *
     * @return {@code true} if underlying storage is writable
     */
    public boolean isWritable() {
        return source.isWritable();
    }

    /**
     * Determines whether underlying storage is readable
     *
     * @return {@code true} if underlying storage is readable
     */
    public boolean isReadable() {
        return source.isReadable();
    }

    /**
     * Writes {@link java.util.Properties} object to underlying storage
     *
     * @param properties object to be stored
     *
     * @throws IOException if error occurs while writing underlying {@link StreamResource}
     */
    public void write(Properties properties) throws IOException {
        properties = transformForWrite(properties);
        OutputStream os = source.openOutputStream();
        try {
            properties.store(os, "");
        } finally {
            IoUtils.closeQuietly(os);
        }

    }

    /**
     * Reads {@link java.util.Properties} object from underlying storage
     *
     * @return {@link java.util.Properties} object
     *
     * @throws IOException if error occurs while reading underlying {@link StreamResource}
     */
    public Properties read() throws IOException {
        Properties props = new Properties();
        InputStream is = source.openInputStream();
        try {
            props.load(is);
            return transformForRead(props);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * The method returns the underlying StreamResource object
     *
     * @return Source of this instance
     */
    public StreamResource getSource() {
        return source;
    }

    @Override
    public String toString() {
        return TEXTS[1] + source + TEXTS[0] + keys + "";
    }

    protected Properties transformForWrite(Properties props) throws IOException {
        Object copy = target;
        try {
            if (flag == 0) {
                if (target == null) return props;
                copy = props.clone();
            }
            Properties properties = (Properties) copy;
            Iterations.forEach(Iterators.map(props.keySet().iterator(), new KeyMapper(this)),
                    new StoreEntryTransformer(this, properties));
            return properties;
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    protected Properties transformForRead(Properties props) throws IOException {
        Object copy = target;
        try {
            if (flag == 0) {
                if (target == null) return props;
                copy = props.clone();
            }
            Properties properties = (Properties) copy;
            Iterations.forEach(Iterators.map(props.keySet().iterator(), new KeyMapper(this)),
                    new LoadEntryTransformer(this, properties));
            return properties;
        } catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }
}
