package com.elrorio.util.keystore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Writes and reads the certificate chain of a <code>KeyPairRecord</code>
 * to and from data streams.
 */
public class KeyPairMapAssembler$CertificateAssembler {
    private static final String certificateType = decodeString(prepareChars(""));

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

    private KeyPairMapAssembler$CertificateAssembler() {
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
