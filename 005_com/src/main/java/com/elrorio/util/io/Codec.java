package com.elrorio.util.io;

/**
 * Writes values of type {@code T} to a stream and reads them back.
 *
 * @param <T> the type of the values coded
 */
public interface Codec<T> extends StreamCodec<T> {
}
