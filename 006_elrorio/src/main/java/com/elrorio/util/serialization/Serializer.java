package com.elrorio.util.serialization;

/**
 * Writes objects to the stream it was made for.
 */
public interface Serializer {

    /**
     * The returned Serializer lets several writes be chained.
     */
    Serializer serialize(Object object) throws SerializationException;

    void close();
}
