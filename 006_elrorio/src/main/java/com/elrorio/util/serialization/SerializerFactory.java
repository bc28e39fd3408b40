package com.elrorio.util.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the serializers and deserializers of one format.
 */
public interface SerializerFactory {

    /**
     * Both come from one factory, so what one writes the other reads.
     */
    Serializer getSerializer(OutputStream out);

    Deserializer getDeserializer(InputStream in);
}
