/*
 * Computes the Adler-32 checksum used by zlib. The previous value is split into sums s1 (low 16
 * bits) and s2 (high 16 bits), each byte is added to s1 and s1 to s2, and both are reduced modulo
 * 65521 before being packed back together.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

final class ZlibAdler32 {
    /**
     * 65521 is the largest prime below 2^16, the standard Adler-32 modulus.
     */
    private static final int modulus = 65521;
    /**
     * This is zlib's bound on bytes summed between reductions, which keeps s2 from exceeding 32
     * bits.
     */
    private static final int maxChunk = 5552;

    // Updates an Adler-32 checksum with len bytes of buf starting at off.
    long computeChecksum(long adler, byte[] buf, int off, int len) {
        boolean post = ZlibStream.alternateFlow;
        // A null buffer returns 1, the Adler-32 starting value, whatever adler was passed in.
        if (buf == null) return 1;
        long s1 = adler & 0xffff;
        long s2 = (adler >> 16) & 0xffff;

        outer:
        while (len > 0) {
            int n = len;
            if (!post) {
                // Input is taken in chunks of at most maxChunk bytes, so len 12000 runs as 5552,
                // 5552 and then 896.
                n = n < maxChunk ? len : maxChunk;
            }
            len -= n;

            while (true) {
                // Sixteen bytes are unrolled per step while at least sixteen remain, and the
                // leftover is handled one byte at a time below.
                if (n >= 16) {
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    s1 += (buf[off++] & 0xff);
                    s2 += s1;
                    n -= 16;
                    if (post)
                        break outer;
                    continue;
                }

                while (n != 0) {
                    s1 += buf[off++] & 0xff;
                    s2 += s1;
                    n--;
                }
                // Reducing once per chunk rather than per byte is safe because of the maxChunk
                // bound.
                do {
                    s1 %= modulus;
                    s2 %= modulus;
                } while (post);
                continue outer;
            }
        }

        return ((s2 << 16) | s1);
    }
}
