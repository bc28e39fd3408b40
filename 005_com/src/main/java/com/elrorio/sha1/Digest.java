package com.elrorio.sha1;

/**
 * A message digest (hash) fed with bytes; {@code finish} returns the hash and starts afresh.
 */
public interface Digest {

    int getDigestLength();

    /**
     * reset and the update methods return a Digest, so calls can be chained.
     */
    Digest reset();

    Digest update(byte input);

    Digest update(byte[] input);

    Digest update(byte[] input, int offset, int length);

    byte[] finish();

    byte[] digest(byte[] input);

    byte[] digest(byte[] input, int offset, int length);
}
