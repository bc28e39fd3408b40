/*
 * Copies an input stream into a single OpenPGP literal data packet written to a given output
 * stream, using Bouncy Castle's PGPLiteralDataGenerator with a file name set once at class load
 * and the current time as modification date.
 */
package com.elrorio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPLiteralDataGenerator;

public class PgpLiteralWriter {

    private static final String fileName = decodeString(decodeChars(""));

    public static void writeLiteralData(OutputStream comprOutStream, char fileType, InputStream fileInStream)
            throws IOException {
        int len;
        PGPLiteralDataGenerator literalGen = new PGPLiteralDataGenerator();
        // The packet length comes from fileInStream.available() at this moment, before any byte is
        // read.
        OutputStream literalOut = literalGen.open(comprOutStream, fileType, fileName, fileInStream.available(), new Date());
        // Copies in 4096-byte chunks; a nonzero ControlFlags.flag stops the copy after the current
        // chunk.
        byte[] buf = new byte[1 << 12];
        while ((len = fileInStream.read(buf)) > 0) {
            literalOut.write(buf, 0, len);
            if (ControlFlags.flag != 0) {
                break;
            }
        }
        // Closing the generator finishes the packet; comprOutStream stays open for the caller,
        // while fileInStream is closed here.
        literalGen.close();
        fileInStream.close();
    }


    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x57);
        }
        return chars;
    }


    private static String decodeString(char[] obfuscatedValue) {
        int len = obfuscatedValue.length;
        for (int i = 0; i < len; i++) {
            obfuscatedValue[i] = (char) ((int) obfuscatedValue[i] ^ getMask(i));
        }
        return new String(obfuscatedValue).intern();
    }

    private static int getMask(int i) {
        switch (i % 5) {
            case 0:
                return 0x59;
            case 1:
                return 0x59;
            case 2:
                return 0x38;
            case 3:
                return 0x56;
        }
        return 0x57;
    }
}
