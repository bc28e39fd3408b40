package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The class represents an object-based {@link Storage} for objects transformed
 * with {@link ObjectCodec} instances.
 *
 * @param <T> type of the object to be stored.
 *
 * @see ObjectCodec
 */
public class ObjectStorage<T> implements Storage<T> {

    private final StreamResource source;

    private final ObjectCodec<T> codec;

    private static final String[] TEXTS = { decode(""), decode("") };

    // Applies this class's XOR mask to an embedded string
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Constructs an object-based storage using the specified {@link StreamResource} and codec
     *
     * @param source stream resource
     * @param codec  object codec
     */
    public ObjectStorage(StreamResource source, ObjectCodec<T> codec) {
        ArgChecks.checkNotNull(source);
        this.source = source;

        ArgChecks.checkNotNull(codec);
        this.codec = codec;
    }

    public boolean isWritable() {
        return source.writeAllowed();
    }

    public boolean isReadable() {
        return source.readAllowed();
    }

    /**
     * The method writes the specified object to the underlying storage using
     * the codec specified in the constructor.
     *
     * @param object object to store
     *
     * @throws IOException if an error occurs while using codecs or writing the object
     */
    public void write(T object) throws IOException {
        OutputStream os = source.getOutputStream();
        try {
            codec.write(object, os);
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    /**
     * The method reads an object from the underlying resource using the codec
     * specified in the constructor.
     *
     * @return an object read
     *
     * @throws IOException if an error occurs while using codecs or reading the object
     */
    public T read() throws IOException {
        InputStream is = source.getInputStream();
        try {
            return codec.read(is);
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

    /**
     * The method returns the underlying ObjectCodec instance
     *
     * @return Codec of this instance
     */
    public ObjectCodec<T> getCodec() {
        return codec;
    }

    @Override
    public String toString() {
        return TEXTS[1] + source + TEXTS[0] + codec + '}';
    }

}
