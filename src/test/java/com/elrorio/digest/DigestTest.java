/*
 * Checks the program's MD5 and SHA-1 implementations against the JDK's MessageDigest over one
 * 1000-byte input. The input is fed whole and also in two chunks. One Md5Digest instance is reused
 * after its first digest() call.
 */
package com.elrorio.digest;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;
import org.junit.Test;

public class DigestTest {

    // 1000 bytes: several 64-byte blocks and a padding that spills into an extra block
    private static final byte[] DATA = new byte[1000];

    static {
        for (int i = 0; i < DATA.length; i++) {
            // Fills the array with a repeating byte pattern that wraps modulo 256 through the
            // cast; index 1 gives 38, and index 9 gives 286 − 256 = 30.
            DATA[i] = (byte) (i * 31 + 7);
        }
    }

    @Test
    public void md5AndSha1MatchTheJdkAcrossBlocksAndAfterReset() throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(DATA);
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(DATA);

        Md5Digest md5Digest = new Md5Digest();
        assertArrayEquals(md5, md5Digest.update(DATA, 0, 300).update(DATA, 300, 700).digest());
        // This matches only if the earlier digest() left the instance ready for new input, so the
        // second full-input hash starts from a fresh state.
        assertArrayEquals(md5, md5Digest.digest(DATA));
        assertArrayEquals(sha1, new Sha1Digest().digest(DATA));
        assertArrayEquals(sha1, new com.elrorio.sha1.Sha1Digest().digest(DATA));
        assertArrayEquals(md5, new com.elrorio.checksum.Md5Checksum().digest(DATA));
    }
}
