package com.elrorio.util.serialization;

/**
 * Reads objects from the stream it was made for.
 */
public interface Deserializer {

    /**
     * Reads the next object; a failure comes as SerializationException.
     */
    Object deserialize() throws SerializationException;

    void close();
}
