package com.elrorio.inet.util;

/**
 * A transfer encoding (Base64, quoted-printable, uuencode, yEnc): bytes to text and back.
 */
public interface Codec {

    char[] encode(byte[] data);

    /**
     * Decoding can fail on malformed text, so the declared checked exception must be handled.
     */
    byte[] decode(char[] data) throws Exception;
}
