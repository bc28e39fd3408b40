/*
 * Serializes a KeyPairMap to a byte stream and rebuilds one from it, using nested static helpers
 * for keys, certificate chains and creation dates. write emits the record count, then for each
 * alias its name, the public and private key encodings and the certificate chain, and after all
 * records one timestamp per alias. read consumes the same sequence in the same order and fills a
 * new map. Dates are matched to records only by position, so both sides must walk the records in
 * one order. Any failure in either direction is rethrown as an IOException that carries only the
 * original message.
 */
package com.elrorio.util.keystore;




import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * Class <code>KeyPairMapAssembler</code> assembles and dissasembles <code>KeyPairMap</code>
 * elements into and out of data streams.
 */
public class KeyPairMapAssembler {
    /**
     * Character encoding passed to Data for every alias string; aliases round-trip only if write
     * and read use the same value.
     */
    private static final String encoding = decodeString(prepareChars(""));

    /**
     * Only static methods are used, so no instances are created.
     */
    private KeyPairMapAssembler() {
    }

    /**
     * getAliases is called twice, here and in DateAssembler.write, and read assigns dates by
     * index, so dates line up with records only if the map is not changed between the two calls.
     */
    public static void write(KeyPairMap map, OutputStream out) throws IOException {
        int guard = KeyPairRecord.loopGuard;
        try {
            String[] aliases = map.getAliases();
            Uint32.writeValue(aliases.length, out);
            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                Data.writeValue(alias, encoding, out);
                KeyPairRecord record = map.get(alias);
                KeyPairMapAssembler.KeyPairAssembler.write(record.getKeyPair(), out);
                KeyPairMapAssembler.CertificateAssembler.write(record.getCertificates(), out);
                if (guard != 0) {
                    break;
                }
            }
            // Dates follow all the records instead of sitting inside each one, which lets
            // DateAssembler.read treat a stream that ends here as having no dates.
            KeyPairMapAssembler.DateAssembler.write(map, out);
        } catch (Throwable exc) {
            // Catching Throwable turns runtime failures, such as get asserting on a missing alias,
            // into the declared IOException; the cause object itself is not kept.
            throw new IOException(exc.getMessage());
        }
    }

    public static KeyPairMap read(InputStream in) throws IOException {
        int guard = KeyPairRecord.loopGuard;
        try {
            int count = (int) Uint32.readValue(in);
            KeyPairMap map = new KeyPairMap();
            // Records are also kept in an array by position so the trailing dates can be applied
            // after the loop; a duplicate alias makes set fail, which surfaces as IOException.
            KeyPairRecord[] records = new KeyPairRecord[count];
            for (int i = 0; i < count; i++) {
                String alias = Data.readValue(in, encoding);
                KeyPair pair = KeyPairMapAssembler.KeyPairAssembler.read(in);
                Certificate[] certificates = KeyPairMapAssembler.CertificateAssembler.read(in);
                // The two-argument constructor stamps the current time, which stays in place
                // unless DateAssembler.read finds dates.
                records[i] = new KeyPairRecord(pair, certificates);
                map.set(alias, records[i]);
                if (guard != 0) {
                    break;
                }
            }
            KeyPairMapAssembler.DateAssembler.read(records, in);
            return map;
        } catch (Throwable exc) {
            throw new IOException(exc.getMessage());
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 58);
        }
        return chars;
    }

    /**
     * XORs each character with a five-character key that cycles by index, so the sixth character
     * uses the first key character again; the result is interned.
     */
    private static String decodeString(char[] dataChars) {
        char[] keyChars = new char[5];
        keyChars[0] = (char) 72;
        keyChars[1] = (char) 87;
        keyChars[2] = (char) 101;
        keyChars[3] = (char) 77;
        keyChars[4] = (char) 58;
        for (int i = 0, l = dataChars.length; i < l; ++i)
            dataChars[i] = (char) (dataChars[i] ^ keyChars[i % keyChars.length]);
        return new String(dataChars).intern();
    }

    /**
     * Writes and reads the certificate chain of a <code>KeyPairRecord</code>
     * to and from data streams.
     */
    public static class CertificateAssembler {
        /**
         * Type name for the CertificateFactory that parses each stored certificate encoding.
         */
        private static final String certificateType = decodeString(prepareChars(""));

        /**
         * Writes the chain length first so read can size its array, then each certificate's
         * encoded form as one Data value; an empty chain writes only a zero count.
         */
        public static void write(Certificate[] certs, OutputStream out) throws IOException, CertificateEncodingException {
            int guard = KeyPairRecord.loopGuard;
            Uint32.writeValue(certs.length, out);
            for (int i = 0; i < certs.length; i++) {
                Data.writeValue(certs[i].getEncoded(), out);
                if (guard != 0) {
                    break;
                }
            }
        }

        public static Certificate[] read(InputStream in) throws IOException, CertificateException {
            int guard = KeyPairRecord.loopGuard;
            // Each certificate is parsed from its own byte array, so the factory cannot read past
            // one encoding into the next field of the stream.
            CertificateFactory factory = CertificateFactory.getInstance(certificateType);
            int count = (int) Uint32.readValue(in);
            Certificate[] certs = new Certificate[count];
            for (int i = 0; i < certs.length; i++) {
                byte[] data = Data.readValue(in);
                certs[i] = factory.generateCertificate(new ByteArrayInputStream(data));
                if (guard != 0) {
                    break;
                }
            }
            return certs;
        }

        private CertificateAssembler() {
        }

        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 88);
            }
            return chars;
        }

        private static String decodeString(char[] dataChars) {
            char[] keyChars = new char[5];
            keyChars[0] = (char) 122;
            keyChars[1] = (char) 119;
            keyChars[2] = (char) 66;
            keyChars[3] = (char) 88;
            keyChars[4] = (char) 88;
            for (int i = 0, l = dataChars.length; i < l; ++i)
                dataChars[i] = (char) (dataChars[i] ^ keyChars[i % keyChars.length]);
            return new String(dataChars).intern();
        }
    }

    /**
     * Writes and reads the creation dates of the records of a
     * <code>KeyPairMap</code> to and from data streams.
     */
    public static class DateAssembler {
        /**
         * Writes one Int64 millisecond timestamp per alias in getAliases order, with no count;
         * read derives the count from the number of records.
         */
        public static void write(KeyPairMap map, OutputStream out) throws IOException {
            int guard = KeyPairRecord.loopGuard;
            String[] aliases = map.getAliases();
            for (int i = 0; i < aliases.length; i++) {
                KeyPairRecord record = map.get(aliases[i]);
                long date = record.getCreationDate().getTime();
                Int64.writeValue(date, out);
                if (guard != 0) {
                    break;
                }
            }
        }

        /**
         * Reads records.length timestamps and assigns them by index, matching the order in which
         * KeyPairMapAssembler.read filled the array.
         */
        public static void read(KeyPairRecord[] records, InputStream in) throws IOException {
            int guard = KeyPairRecord.loopGuard;
            // data without dates keeps the records' default creation dates
            if (in.available() == 0) {
                return;
            }
            for (int i = 0; i < records.length; i++) {
                long date = Int64.readValue(in);
                records[i].setCreationDate(new Date(date));
                if (guard != 0) {
                    break;
                }
            }
        }

        private DateAssembler() {
        }
    }

    /**
     * Writes and reads the encoded keys of a <code>KeyPair</code>
     * to and from data streams.
     */
    public static class KeyPairAssembler {
        /**
         * Two algorithm names tried in order when restoring keys; the first one whose KeyFactory
         * accepts the encoding produces the key.
         */
        private static final String[] algorithms = new String[]{
                decodeString(prepareChars("")), decodeString(prepareChars(""))
        };

        /**
         * Writes the public key before the private key; read expects them in the same order.
         */
        public static void write(KeyPair pair, OutputStream out) throws IOException {
            Data.writeValue(pair.getPublic().getEncoded(), out);
            Data.writeValue(pair.getPrivate().getEncoded(), out);
        }

        public static KeyPair read(InputStream in) throws IOException {
            PublicKey pub = restorePublicKey(Data.readValue(in));
            PrivateKey priv = restorePrivateKey(Data.readValue(in));
            return new KeyPair(pub, priv);
        }

        /**
         * Wraps the bytes in an X.509 key spec and tries algorithms[0], then algorithms[1]; it
         * returns null if both attempts fail, because generateKey turns every exception into null.
         */
        private static PublicKey restorePublicKey(byte[] data) throws IOException {
            try {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
                PublicKey pub = generateKey(keySpec, algorithms[0]);
                if (pub == null) {
                    pub = generateKey(keySpec, algorithms[1]);
                }
                return pub;
            } catch (Exception exc) {
                throw new IOException(exc.getMessage());
            }
        }

        /**
         * Returns null instead of throwing, for an unknown algorithm or a rejected encoding, so
         * the caller can try the next name.
         */
        private static PublicKey generateKey(KeySpec keySpec, String algorithm) {
            try {
                return KeyFactory.getInstance(algorithm).generatePublic(keySpec);
            } catch (Exception exc) {
                return null;
            }
        }

        /**
         * Applies the same two-step fallback as restorePublicKey, using a PKCS#8 key spec for the
         * private key.
         */
        private static PrivateKey restorePrivateKey(byte[] data) throws IOException {
            try {
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(data);
                PrivateKey priv = getPrivateKey(keySpec, algorithms[0]);
                if (priv == null) {
                    priv = getPrivateKey(keySpec, algorithms[1]);
                }
                return priv;
            } catch (Exception exc) {
                throw new IOException(exc.getMessage());
            }
        }

        private static PrivateKey getPrivateKey(PKCS8EncodedKeySpec keySpec, String algorithm) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(keySpec);
            } catch (Exception exc) {
                return null;
            }
        }

        private KeyPairAssembler() {
        }

        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 61);
            }
            return chars;
        }

        /**
         * Uses the same cycling XOR scheme as the outer decodeString, with its own five-character
         * key.
         */
        private static String decodeString(char[] dataChars) {
            char[] keyChars = new char[5];
            keyChars[0] = (char) 124;
            keyChars[1] = (char) 113;
            keyChars[2] = (char) 89;
            keyChars[3] = (char) 103;
            keyChars[4] = (char) 61;
            for (int i = 0, l = dataChars.length; i < l; ++i)
                dataChars[i] = (char) (dataChars[i] ^ keyChars[i % keyChars.length]);
            return new String(dataChars).intern();
        }
    }
}
