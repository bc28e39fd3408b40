package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.io.GrowableByteArrayOutputStream;

import java.io.OutputStream;
import java.security.Key;
import java.security.Provider;

import javax.crypto.spec.SecretKeySpec;

/**
 * The {@linkplain JceMac} uses Java Cryptography Extension to act as {@linkplain Mac} algorithm.
 */
public class JceMac implements Mac {

    private final javax.crypto.Mac mac;

    private final int digestLength;

    private final byte[] macBytes;

    private final GrowableByteArrayOutputStream macBuffer;

    private static final String[] STRINGS;

    // Decodes the class's encoded string constants.
    static {
        String[] strings = new String[3];
        int index = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0012';
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (118 ^ mask));
            }
            strings[index++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
            } else {
                STRINGS = strings;
                break;
            }
        }
    }

    /**
     * Creates and returns {@linkplain Mac} instance from the provided algorithm, provider and key.
     * @param algorithm mac algorithm to be used
     * @param provider algorithm provider. If <tt>null</tt> provider is not used
     * @param key mac key
     * @param digestLength mac digest length to be generated
     * @return {@link Mac} instance
     */
    public static Mac macFor(String algorithm, String provider, byte[] key, int digestLength) throws OperationException {
        try {
            javax.crypto.Mac mac = provider != null
                ? javax.crypto.Mac.getInstance(algorithm, provider)
                : javax.crypto.Mac.getInstance(algorithm);

            return createMac(mac, key, digestLength);
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }

    /**
     * Creates and returns {@linkplain Mac} instance from the provided algorithm, provider and key.
     * @param algorithm mac algorithm to be used
     * @param provider algorithm provider. If <tt>null</tt> provider is not used
     * @param key mac key
     * @param digestLength mac digest length to be generated
     * @return {@link Mac} instance
     */
    public static Mac macFor(String algorithm, Provider provider, byte[] key, int digestLength) throws OperationException {
        try {
            javax.crypto.Mac mac = provider != null
                ? javax.crypto.Mac.getInstance(algorithm, provider)
                : javax.crypto.Mac.getInstance(algorithm);

            return createMac(mac, key, digestLength);
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }

    /**
     * Initialises {@linkplain javax.crypto.Mac} and wraps it by {@linkplain JceMac}
     * @param mac a mac instance to be initialised by provided key
     * @param key key used to init digest
     * @param digestLength mac digest length to be generated
     * @return JceMac instance
     */
    private static Mac createMac(javax.crypto.Mac mac, byte[] key, int digestLength) throws Exception {
        Key macKey = new SecretKeySpec(key, mac.getAlgorithm());
        mac.init(macKey);
        return new JceMac(mac, digestLength);
    }

    /**
     * Constructs a {@linkplain JceMac} with provided {@link javax.crypto.Mac} instance.
     * @param mac an initialised mac instance
     * @param digestLength mac digest length to be generated
     */
    public JceMac(javax.crypto.Mac mac, int digestLength) {
        ArgChecks.checkNotNull(mac);
        this.mac = mac;
        ArgChecks.checkUpperBound(mac.getMacLength(), digestLength, STRINGS[0]);
        this.digestLength = digestLength;
        this.macBytes = new byte[this.mac.getMacLength()];
        this.macBuffer = new GrowableByteArrayOutputStream(this.digestLength);
    }

    /**
     * Gets mac digest length in bytes.
     * @return the digest length
     */
    @Override
    public int digestLength() {
        return digestLength;
    }

    /**
     * Applies {@linkplain Mac} digest on provided data and writes it to destination {@linkplain OutputStream}.
     * Digest is applied to a concatenation of the context and the given data range.
     * @param context data digested before the data range
     * @param data data to be digested
     * @param offset start of the data range
     * @param length length of the data range
     * @param dest destination stream to write final mac
     */
    @Override
    public void apply(byte[] context, byte[] data, int offset, int length, OutputStream dest)
            throws OperationException {
        try {
            mac.update(context);
            mac.update(data, offset, length);
            mac.doFinal(macBytes, 0);

            dest.write(macBytes, 0, digestLength);
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }

    /**
     * Applies {@linkplain Mac} on provided data and checks the result against the given mac.
     * @param context data digested before the data range
     * @param data data to be digested
     * @param offset start of the data range
     * @param length length of the data range
     * @param dataMac mac sequence to compare with
     */
    @Override
    public void assertMacValid(byte[] context, byte[] data, int offset, int length, byte[] dataMac)
            throws OperationException {
        macBuffer.reset();
        apply(context, data, offset, length, macBuffer);
        if (!ArrayUtils.matchesPrefix(macBuffer.getBuffer(), dataMac, digestLength)) {
            throw new InvalidMacException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(STRINGS[1]).append(mac.getAlgorithm()).append(STRINGS[2])
                .append(digestLength).append('}').toString();
    }
}
