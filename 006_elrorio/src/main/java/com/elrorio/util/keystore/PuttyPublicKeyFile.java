/*
 * Reads and writes a public key file that wraps the Base64 key blob between marker lines, reusing
 * the parent class for everything except the text framing. The parent's getPublicKey opens the
 * file and calls loadData to get the raw bytes, then tries to parse them as an RSA key and then as
 * a DSA key. The parent's setPublicKey encodes the key and hands the bytes to saveData.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Base64Format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * <p>
 * A public key is a class which can remember an RSA or DSA public key in the
 * format used by PuTTY.
 * </p>
 */
public class PuttyPublicKeyFile extends SshPublicKeyFile {
    /**
     * Built once at class load. Slots 0 and 1 are the lines saveData writes before and after the
     * body. Slot 3 marks the start of the body when loading, slot 2 marks its end, and lines
     * starting with slot 4 are left out.
     */
    private static final String[] strings = new String[]{
        decryptString(toKeyChars("")),
        decryptString(toKeyChars("")),
        decryptString(toKeyChars("")),
        decryptString(toKeyChars("")),
        decryptString(toKeyChars(""))
    };

    /**
     * <p>
     * Constructs a public key file.
     * </p>
     *
     * @param file a <code>File</code> to store keys in.
     */
    public PuttyPublicKeyFile(File file) {
        super(file);
    }

    /**
     * Lines before the first one containing the start marker are ignored. If that marker never
     * appears, an empty array comes back, and the parent's restore steps then have no bytes to
     * read.
     */
    protected byte[] loadData(BufferedReader in) throws IOException {
        String l;

        while ((l = in.readLine()) != null) {
            if (l.indexOf(strings[3]) != -1) {
                StringBuffer sb = new StringBuffer();

                // Body lines are trimmed and joined with no separator. Reading stops at the end
                // marker or at end of input, whichever comes first.
                while (((l = in.readLine()) != null) &&
                    (l.indexOf(strings[2]) == -1)) {
                    if (l.startsWith(strings[4])) {
                        // The skipped line is never appended, and the loop condition then reads
                        // the next line.
                        continue;
                    }

                    sb.append(l.trim());
                }

                return Base64Format.parseData(sb.toString());
            }
        }

        return new byte[0];
    }

    protected void saveData(byte[] data, BufferedWriter out)
        throws IOException {
        out.write(strings[0]);
        out.newLine();
        out.write(Base64Format.formatData(data));
        out.newLine();
        out.write(strings[1]);
        out.newLine();
    }

    /**
     * Only a one-character input is changed, by XOR with 'S'. Longer inputs pass through
     * unchanged.
     */
    private static char[] toKeyChars(String x) {
        char[] xprime = x.toCharArray();

        if (xprime.length == 1) {
            xprime[0] ^= 'S';
        }

        return xprime;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by its position. For example, index
     * 7 gives 7 % 5 = 2, so it uses 2. The result is interned, so equal values share one instance.
     */
    private static String decryptString(char[] x) {
        for (int i = 0; i < x.length; i++) {
            if ((i % 5) == 0) {
                x[i] ^= 22;
            } else if ((i % 5) == 1) {
                x[i] ^= 19;
            } else if ((i % 5) == 2) {
                x[i] ^= 2;
            } else if ((i % 5) == 3) {
                x[i] ^= '?';
            } else {
                x[i] ^= 'S';
            }
        }

        return (new String(x)).intern();
    }
}
