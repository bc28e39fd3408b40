/*
 * Derives symmetric cipher keys and IVs from a passphrase and a stored IV.
 * CipherFactory.Entry.createCipher asks it first for a key sized to the entry's algorithm and key
 * size, then for an IV matching the cipher's block size. Key bytes come from MD5 over the UTF-8
 * passphrase followed by IV bytes. For longer keys the digests are chained, so each round also
 * hashes the previous round's digest. The IV is cloned on the way in and on the way out, so a
 * caller changing its array cannot alter later derivations.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.digest.Digest;
import com.elrorio.digest.Md5Digest;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import static com.elrorio.util.ArrayUtils.copyRange;
import static com.elrorio.util.ArgChecks.checkAtLeast;
import static com.elrorio.util.ArgChecks.checkNotNull;
import static java.lang.Math.min;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * <p/>
 * SSH key factory implementation.
 */
public class KeyFactory implements IKeyFactory {
    // Fields
    private final byte[] passphraseBytes;  //UTF-8 encoded bytes
    /**
     * Serves both as the salt for key derivation and as the source of the bytes that createIv
     * returns.
     */
    private final byte[] iv;
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        final String[] decoded = new String[3];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        char chunkLength = '\r';
        int offset = -1;
        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (123 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    /**
     * Both arguments must be non-null. The passphrase is kept only as UTF-8 bytes, and
     * getPassphrase rebuilds it by decoding those bytes.
     */
    public KeyFactory(final String passphrase, final byte[] iv) {
        checkNotNull((Object) passphrase);
        checkNotNull(iv);

        this.passphraseBytes = passphrase.getBytes(UTF_8);
        this.iv = iv.clone();
    }

    /**
     * Returns the passphrase used to construct keys.
     *
     * @return The passphrase.
     */
    public String getPassphrase() {
        return new String(passphraseBytes, UTF_8);
    }

    /**
     * A copy is returned so that callers cannot change the stored salt.
     */
    public byte[] getIv() {
        return iv.clone();
    }

    /**
     * @param algorithm The algorithm the key is intended for.
     * @param keySize   The number of bytes in the key to create.
     * @return The created key.
     */
    @Override
    public Key createKey(final String algorithm, final int keySize) {
        checkNotNull(algorithm);
        final String[] tags = OpenSshNewFormat.getTags();
        checkAtLeast(keySize, 0L, strings[1]);

        // One algorithm name, matched case-insensitively, takes a single-digest path: MD5 over the
        // passphrase and only the first 8 IV bytes, with the range 0 to keySize of that digest
        // used as the key.
        if (strings[2].equalsIgnoreCase(algorithm)) {
            final Digest md5 = Md5Digest.create();
            md5.update(passphraseBytes);
            md5.update(iv, 0, 8);
            byte[] keyBytes = copyRange(md5.digest(), 0, keySize);
            return new SecretKeySpec(keyBytes, algorithm);
        } else {
            // Every other algorithm fills a buffer rounded up to whole digests. Each round hashes
            // the passphrase and the full IV, copies the digest into the next slot, and feeds that
            // digest back in ahead of the next round.
            final Digest md5 = Md5Digest.create();
            int md5Length = md5.getDigestLength();
            int length = roundUpToMultiple(keySize, md5Length);
            final byte[] keyBytes = new byte[length];
            // The buffer length is a multiple of the digest length, so the slots tile it exactly;
            // a 32-byte buffer gives offsets 0 and 16.
            for (int offset = 0; offset <= (keyBytes.length - md5Length); offset += md5Length) {
                md5.update(passphraseBytes);
                md5.update(iv);

                final byte[] digestBytes = md5.digest();
                System.arraycopy(digestBytes, 0, keyBytes, offset, digestBytes.length);

                md5.update(digestBytes, 0, digestBytes.length);

                if (tags == null) {
                    break;
                }
            }

            // Only the first keySize bytes form the key, so bytes left over from rounding up are
            // dropped; keySize 24 keeps 24 of 32.
            return new SecretKeySpec(keyBytes, 0, keySize, algorithm);
        }
    }

    /**
     * @param length The number of bytes in the IV to create.
     * @return The IV for encryption or decryption.
     */
    @Override
    public byte[] createIv(final int length) {
        checkAtLeast(length, 0L, strings[0]);
        final byte[] bytes = new byte[length];
        // Copies the stored IV's leading bytes and leaves the rest zero. Length 16 with an 8-byte
        // IV gives 8 IV bytes and then 8 zeros, while a longer stored IV is cut to length.
        int numCopied = min(bytes.length, iv.length);
        System.arraycopy(iv, 0, bytes, 0, numCopied);
        return bytes;
    }

    private int roundUpToMultiple(final int keySize, final int md5Length) {
        final String[] tags = OpenSshNewFormat.getTags();
        if (tags == null) {
            return keySize % md5Length;
        }
        // At least one digest's worth is produced, then the size is rounded up. With keySize 24
        // and a 16-byte MD5, the remainder 8 lifts it to 32; keySize 0 or 10 gives 16.
        int bytes = keySize > md5Length ? keySize : md5Length;
        int remainder = bytes % md5Length;
        if (remainder != 0)
            bytes += md5Length - remainder;
        return bytes;
    }
}
