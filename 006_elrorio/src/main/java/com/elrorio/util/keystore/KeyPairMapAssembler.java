package com.elrorio.util.keystore;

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
    private static final String encoding = decodeString(prepareChars(""));

    private KeyPairMapAssembler() {
    }

    public static void write(KeyPairMap map, OutputStream out) throws IOException {
        int guard = KeyPairRecord.loopGuard;
        try {
            String[] aliases = map.getAliases();
            Uint32.writeValue(aliases.length, out);
            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                Data.writeValue(alias, encoding, out);
                KeyPairRecord record = map.get(alias);
                KeyPairMapAssembler$KeyPairAssembler.write(record.getKeyPair(), out);
                KeyPairMapAssembler$CertificateAssembler.write(record.getCertificates(), out);
                if (guard != 0) {
                    break;
                }
            }
            KeyPairMapAssembler$DateAssembler.write(map, out);
        } catch (Throwable exc) {
            throw new IOException(exc.getMessage());
        }
    }

    public static KeyPairMap read(InputStream in) throws IOException {
        int guard = KeyPairRecord.loopGuard;
        try {
            int count = (int) Uint32.readValue(in);
            KeyPairMap map = new KeyPairMap();
            KeyPairRecord[] records = new KeyPairRecord[count];
            for (int i = 0; i < count; i++) {
                String alias = Data.readValue(in, encoding);
                KeyPair pair = KeyPairMapAssembler$KeyPairAssembler.read(in);
                Certificate[] certificates = KeyPairMapAssembler$CertificateAssembler.read(in);
                records[i] = new KeyPairRecord(pair, certificates);
                map.set(alias, records[i]);
                if (guard != 0) {
                    break;
                }
            }
            KeyPairMapAssembler$DateAssembler.read(records, in);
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

}
