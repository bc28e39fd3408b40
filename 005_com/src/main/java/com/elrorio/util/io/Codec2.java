package com.elrorio.util.io;

/**
 * An interface exposing capabilities for both encoding and decoding binary streams
 *
 */
public interface Codec2<T> extends StreamWriter<T>, Deserializer<T> {
}
