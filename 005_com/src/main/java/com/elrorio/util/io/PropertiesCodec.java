/*
 * Adds a transformation step around a plain properties codec, using the same transformer both
 * ways. After reading, selected property values are decoded, and before writing they are encoded.
 * The properties to change are picked by a filter built from a list of names. Without a
 * transformer, both steps return their input unchanged and the class behaves like its superclass.
 */
package com.elrorio.util.io;

import com.elrorio.util.collect.FilterIterators;
import com.elrorio.util.transform.Transformer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import static com.elrorio.util.DelimitedReader.propagate;
import static com.elrorio.util.collect.Iterators.fillAll;
import static java.util.Arrays.asList;

public class PropertiesCodec extends PlainPropertiesCodec {

    private final Transformer transformer;
    private final StringListFilter filter;

    public PropertiesCodec(Transformer transformer,
                           List<String> propertiesNamesToTransform) {
        this.transformer = transformer;
        filter = new StringListFilter(propertiesNamesToTransform);
    }

    public PropertiesCodec(Transformer transformer, String... propertiesNamesToTransform) {
        this(transformer, asList(propertiesNamesToTransform));
    }

    public PropertiesCodec() {
        // Resolves to the varargs constructor with no names, giving a null transformer and an
        // empty name list.
        this(null);
    }

    @Override
    public Properties read(InputStream stream) throws IOException {
        Properties object = super.read(stream);
        return decode(object);
    }

    @Override
    public void write(Properties object, OutputStream stream) throws IOException {
        object = encode(object);
        super.write(object, stream);
    }

    private Properties encode(Properties properties) throws IOException {
        if (transformer == null) {
            return properties;
        }

        try {
            // Keys come from the original table while the encoder is given the shallow clone, so
            // the table being iterated is not the one being updated.
            final Properties encoded = (Properties) properties.clone();
            fillAll(FilterIterators.filter(properties.keySet().iterator(), filter),
                    new PropertyEncoder(transformer, encoded));
            return encoded;
        } catch (Exception e) {
            // Any failure during transformation, runtime ones included, is passed through
            // propagate and its result thrown.
            throw propagate(e);
        }
    }

    private Properties decode(Properties properties) throws IOException {
        if (transformer == null) {
            return properties;
        }

        try {
            // Mirrors encode with the same filter, so a property encoded on write is decoded on
            // read.
            final Properties decoded = (Properties) properties.clone();
            fillAll(FilterIterators.filter(properties.keySet().iterator(), filter),
                    new PropertyDecoder(transformer, decoded));
            return decoded;
        } catch (Exception e) {
            throw propagate(e);
        }
    }
}
