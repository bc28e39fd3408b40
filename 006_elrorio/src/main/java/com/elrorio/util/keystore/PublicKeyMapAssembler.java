/*
 * Serializes a PublicKeyMap to a stream and reads it back. The layout is an alias count written
 * with Uint32, then for each alias its name written with Data under label and the key's encoded
 * bytes. A trailing block follows with one Int64 creation time per alias, in the same order. read
 * mirrors this: it rebuilds each key by trying SUPPORTED_ALGORITHMS in turn, then applies the
 * dates, which may be absent. Both directions close the stream they receive and wrap any failure
 * in an IOException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

public class PublicKeyMapAssembler {

    //~ static
    private static final String[] SUPPORTED_ALGORITHMS;

    public static class DateAssembler {

        public static void write(PublicKeyMap map, OutputStream stream)
                throws IOException {
            // When it is non-zero, only the first alias's date is written.
            int flowControl = KeyPairRecord.flowControl;
            // A second getAliases call. It matches the key order written earlier only while the
            // map is not changed between the two calls.
            String[] aliases = map.getAliases();
            for (int i = 0; i < aliases.length; i++) {
                PublicKeyRecord record = map.get(aliases[i]);
                // One 64-bit millisecond timestamp per alias, with no count prefix. The reader
                // relies on the record count from the header instead.
                Int64.writeValue(record.getCreationDate().getTime(), stream);
                if (flowControl != 0) {
                    break;
                }
            }
        }

        public static void read(PublicKeyRecord[] records, InputStream stream)
                throws IOException {
            int flowControl = KeyPairRecord.flowControl;
            // creation dates are optional at the end of the stream
            if (stream.available() == 0) {
                // With nothing available, each record keeps the current time that the
                // PublicKeyRecord(key) constructor gave it.
                return;
            }

            for (int i = 0; i < records.length; i++) {
                // Timestamps are consumed in record order, so the i-th timestamp belongs to the
                // i-th alias read.
                long time = Int64.readValue(stream);
                records[i].setCreationDate(new Date(time));
                if (flowControl != 0) {
                    break;
                }
            }
        }

        private DateAssembler() {
        }

    }

    public static class KeyAssembler {

        public static void write(PublicKey key, OutputStream stream)
                throws IOException {
            // Only the encoded key bytes are stored, not the algorithm name, so read has to probe
            // the factories.
            Data.writeValue(key.getEncoded(), stream);
        }

        public static PublicKey read(InputStream stream) throws IOException {
            int flowControl = KeyPairRecord.flowControl;
            PublicKey key = null;

            byte[] encodedKey = Data.readValue(stream);

            try {
                X509EncodedKeySpec spec = new X509EncodedKeySpec(encodedKey);

                // The first algorithm whose factory accepts the bytes wins, so the order of
                // SUPPORTED_ALGORITHMS decides any overlap.
                for (int i = 0; i < SUPPORTED_ALGORITHMS.length; i++) {
                    String type = SUPPORTED_ALGORITHMS[i];
                    key = generateKey(spec, type);
                    if (key != null) {
                        break;
                    }
                    if (flowControl != 0) {
                        break;
                    }
                }

                if (key == null) {
                    // Thrown inside the try so that the catch below converts it into an
                    // IOException carrying errorMessage.
                    throw new Exception(errorMessage);
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }

            return key;
        }

        private static PublicKey generateKey(KeySpec spec, String type) {
            PublicKey key = null;

            try {
                // Always uses the default provider lookup; no provider name is configured here.
                KeyFactory factory = KeyFactory.getInstance(type);
                key = factory.generatePublic(spec);
            } catch (Exception e) {
                key = null;
            }

            return key;
        }

        private KeyAssembler() {
        }

        //// Constants ////
        private static final String errorMessage = unmaskString(maskString(""));

        // Splits a protected constant into characters, pre-masking single-character values.
        private static char[] maskString(String maskedString) {
            char[] characters = maskedString.toCharArray();

            if (characters.length == 1) {
                // A one-character constant is XORed with 50 here and again with the index-0 mask
                // 70 below.
                characters[0] = (char) (characters[0] ^ 50);
            }

            return characters;
        }

        // Restores a protected constant by XOR-ing each character with a position-dependent value.
        private static String unmaskString(char[] characters) {
            char mask;
            for (int i = 0, j = characters.length; i < j; i++) {
                switch (i % 5) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    default:
                        mask = 50;
                        break;
                }

                characters[i] = (char) (characters[i] ^ mask);
            }

            return new String(characters).intern();
        }

    }

    //// Constants ////
    private static final String label = unmaskString(maskString(""));

    public static void write(PublicKeyMap map, OutputStream stream)
            throws IOException {
        int flowControl = KeyPairRecord.flowControl;
        try {
            String[] aliases = map.getAliases();
            // The count goes first so that read can size its records array before reading any
            // entries.
            Uint32.writeValue(aliases.length, stream);

            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];

                // Each alias is written under label, and read passes the same label when reading
                // it back.
                Data.writeValue(alias, label, stream);
                PublicKeyMapAssembler.KeyAssembler.write(map.get(alias).getKey(), stream);
                if (flowControl != 0) {
                    break;
                }
            }

            // Dates follow all the keys, so a stream that ends right after the keys can still be
            // read.
            PublicKeyMapAssembler.DateAssembler.write(map, stream);
        } catch (Throwable e) {
            // Catching Throwable also wraps Errors, such as a failed Assert, into an IOException
            // that keeps only the message.
            throw new IOException(e.getMessage());
        } finally {
            // The stream is closed here, and PublicKeyMapFile closes it again afterwards.
            IOTools.close(stream);
        }
    }

    public static PublicKeyMap read(InputStream stream) throws IOException {
        int flowControl = KeyPairRecord.flowControl;
        try {
            // The unsigned count is cast to int. A value above Integer.MAX_VALUE turns negative,
            // the array allocation below throws, and the catch reports that as an IOException.
            int count = ((int) Uint32.readValue(stream));
            PublicKeyMap map = new PublicKeyMap();
            PublicKeyRecord[] records = new PublicKeyRecord[count];

            for (int i = 0; i < count; i++) {
                String alias = Data.readValue(stream, label);
                PublicKey key = PublicKeyMapAssembler.KeyAssembler.read(stream);

                records[i] = new PublicKeyRecord(key);
                // map.set asserts that the alias is new, so a stream containing a repeated alias
                // fails the whole read.
                map.set(alias, records[i]);
                if (flowControl != 0) {
                    break;
                }
            }

            PublicKeyMapAssembler.DateAssembler.read(records, stream);

            return map;
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(stream);
        }
    }

    private PublicKeyMapAssembler() {
    }

    // Splits a protected constant into characters, pre-masking single-character values.
    private static char[] maskString(String maskedString) {
        char[] characters = maskedString.toCharArray();

        if (characters.length == 1) {
            // A one-character constant is XORed with 96 here and again with the index-0 mask 35
            // below.
            characters[0] = (char) (characters[0] ^ 96);
        }

        return characters;
    }

    // Restores a protected constant by XOR-ing each character with a position-dependent value.
    private static String unmaskString(char[] characters) {
        char mask;
        for (int i = 0, j = characters.length; i < j; i++) {
            // For example, index 3 uses mask 102, and index 8 wraps to 8 % 5 = 3 and uses 102
            // again.
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 72;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 102;
                    break;
                default:
                    mask = 96;
                    break;
            }

            characters[i] = (char) (characters[i] ^ mask);
        }

        return new String(characters).intern();
    }

    static {
        //// Constants ////
        SUPPORTED_ALGORITHMS = new String[] {unmaskString(maskString("")),
                unmaskString(maskString("")),
                unmaskString(maskString("")),};
    }

}
