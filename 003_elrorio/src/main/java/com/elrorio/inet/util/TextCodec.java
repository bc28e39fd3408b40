package com.elrorio.inet.util;

/**
 * Encodes bytes as characters and decodes them back.
 */
public interface TextCodec {

    char[] encode(byte[] bytes);

    byte[] decode(char[] chars);
}
